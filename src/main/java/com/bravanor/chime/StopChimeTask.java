/*
 * Runnable that finishes a chime by calling the service's onFinished when run.
 */
package com.bravanor.chime;

class StopChimeTask implements Runnable {
  final ChimePlayService service;

  StopChimeTask(ChimePlayService chimeService) {
    service = chimeService;
  }

  public void run() {
    service.onFinished();
  }
}
