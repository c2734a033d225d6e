package com.vallalix.unitimetable;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the announcements widget's list its factory.
 */
public class StackWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
