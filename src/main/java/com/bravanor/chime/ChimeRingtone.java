/*
 * Plain holder of a ringtone's two view ids: the id matched against clicked views, and the id of
 * its selection-mark image.
 */
package com.bravanor.chime;

import java.util.Calendar;

public class ChimeRingtone {
  private int id;
  private int viewId;

  public int getId() {
    return id;
  }

  public void setId(int newId) {
    id = newId;
  }

  public String[] getLabels(Calendar calendar) {
    return null;
  }

  public int getViewId() {
    return viewId;
  }

  public void setViewId(int newViewId) {
    viewId = newViewId;
  }
}
