/*
 * Holds one course: its semester, code, name, type, dm, hours, ECTS, final grade and e3etastiki,
 * all filled by the constructor. The theory and lab grades are set only through the two setters
 * and stay null otherwise, which LessonsListAdapter checks before showing them.
 */
package com.vallalix.unitimetable;

public class Lesson {

    Integer semester;
    String code;
    String name;
    String type;
    Integer dm;
    Integer hours;
    Integer ECTS;
    Float bathmos_theorias;
    Float bathmos_ergastiriou;
    Float bathmos_telikos;
    String e3etastiki;

    Lesson(Integer semester, String code, String name, String type ,Integer dm, Integer hours, Integer ECTS, Float bathmos_telikos ,String e3etastiki )
    {
        this.semester = semester;
        this.code = code;
        this.name = name;
        this.type = type;
        this.dm = dm;
        this.hours = hours;
        this.ECTS = ECTS;
        this.bathmos_telikos = bathmos_telikos;
        this.e3etastiki = e3etastiki;
    }

    public void setBathmos_theorias(Float bathmos_theorias) {
        this.bathmos_theorias = bathmos_theorias;
    }

    public void setBathmos_ergastiriou(Float bathmos_ergastiriou) {
        this.bathmos_ergastiriou = bathmos_ergastiriou;
    }
}
