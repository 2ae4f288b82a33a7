/*
 * When stopped, posts code 9 to the activity's uiHandler if that handler exists; starting does
 * nothing.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

class ServiceEventListener implements Callback {
	final MainActivity activity;
	ServiceEventListener(MainActivity parentActivity) {
		activity = parentActivity;
	}
	  public void onStart()
	  {
	  }

	  public void onStop()
	  {
	    if (activity.uiHandler != null)
	    {
	      activity.uiHandler.sendEmptyMessage(9);
	      return;
	    }
	  }
}
