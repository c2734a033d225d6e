package com.vallalix.unitimetable;

/**
 * One row of the units table. The selection flags are the text "0" or "1", as stored.
 */
public class Unit {

    private String name;
    private String code;
    private String lab;
    private String semester;
    private String selected_theory;
    private String selected_lab;

    public Unit(String name, String code, String lab, String semester, String selected_theory, String selected_lab) {
        this.name = name;
        this.code = code;
        this.lab = lab;
        this.semester = semester;
        this.selected_theory = selected_theory;
        this.selected_lab = selected_lab;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLab() {
        return lab;
    }

    public String getSemester() {
        return semester;
    }

    public String getSTheory() {
        return selected_theory;
    }

    public String getSLab() {
        return selected_lab;
    }

    public void setSTheory(String selected_theory) {
        this.selected_theory = selected_theory;
    }

    public void setSLab(String selected_lab) {
        this.selected_lab = selected_lab;
    }
}
