/*
 * Builds a popup that shows the playing service's name and the current and next events, each with
 * start-end times and a description. It also shows a set of signal and stream parameters. The
 * constructor inflates the layout once, sizes the popup to three quarters of the screen width and
 * caches the service and event TextViews. Parameter views are looked up by InfoKey on each
 * setValue call. Callers fill fields through setServiceName, setCurrentEvent, setNextEvent and
 * setValue, clear them with reset, and control visibility with show and dismiss.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 显示当前播放节目节目的信息
 */
public class ServiceInfoPopup {

    private PopupWindow popup = null;
    private View popupView = null;
    private Context context = null;

    TextView serviceNameView = null;
    TextView currentEventTimeView = null;
    TextView currentEventDescView = null;
    TextView nextEventTimeView = null;
    TextView nextEventDescView = null;


    public ServiceInfoPopup(Context context){
	this.context = context;
	DisplayMetrics dm = new DisplayMetrics();
	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	// Only the width is used: on a 1280 px wide screen the popup is 1280 - 320 = 960 px wide.
	int screenWidth = ((Activity)context).getWindowManager().
		getDefaultDisplay().getWidth();
	int screenHeight = ((Activity)context).getWindowManager().
		getDefaultDisplay().getHeight();

	popupView = ((LayoutInflater) this.context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE)).
		inflate(R.layout.service_info, null);

	popup = new PopupWindow(popupView,
		screenWidth - screenWidth/4,
		ViewGroup.LayoutParams.WRAP_CONTENT,
		true);
	// Touches outside the popup close it; the background drawable set next is what lets the
	// PopupWindow act on them.
	popup.setOutsideTouchable(true);
	popup.setBackgroundDrawable(new BitmapDrawable());

	serviceNameView = (TextView)popupView.findViewById(R.id.service_name);
	currentEventTimeView = (TextView)popupView.findViewById(R.id.current_event_time);
	currentEventDescView = (TextView)popupView.findViewById(R.id.current_event_description);
	nextEventTimeView = (TextView)popupView.findViewById(R.id.next_event_time);
	nextEventDescView = (TextView)popupView.findViewById(R.id.next_event_description);
    }

    /**
     * Returns the second space-separated token, so "Mon 20:15" gives "20:15". Text with no space
     * splits into one token, and index 1 then throws ArrayIndexOutOfBoundsException.
     */
    private String extractTimeText(String timetext){
	String []timeNodes = timetext.split(" ");
	return timeNodes[1];
    }

    /**
     * Searches the inflated view for the TextView that matches the key on every call. A key with
     * no case returns null, which setValue then skips.
     */
    public TextView findTextView(InfoKey id){
	TextView view = null;
	switch (id){
	case ROTATION:
	    view = (TextView) popupView.findViewById(R.id.text_rotation);
	    break;
	case FEC:
	    view = (TextView) popupView.findViewById(R.id.text_fec);
	    break;
	case CONSTELLATION:
	    view = (TextView) popupView.findViewById(R.id.text_constellation);
	    break;
	case CODE_RATE:
	    view = (TextView) popupView.findViewById(R.id.text_code_rate);
	    break;
	case GUARD_INTERVAL:
	    view = (TextView) popupView.findViewById(R.id.text_guard_interval);
	    break;
	case MPLP:
	    view = (TextView) popupView.findViewById(R.id.text_mplp);
	    break;
	case SPLP:
	    view = (TextView) popupView.findViewById(R.id.text_splp);
	    break;
	case FFT:
	    view = (TextView) popupView.findViewById(R.id.text_fft);
	    break;
	case PP:
	    view = (TextView) popupView.findViewById(R.id.text_pilot_pp);
	    break;
	case CH_NO:
	    view = (TextView) popupView.findViewById(R.id.text_channel_no);
	    break;
	case PROGRAM_NO:
	    view = (TextView) popupView.findViewById(R.id.text_program_no);
	    break;
	case BAND:
	    view = (TextView) popupView.findViewById(R.id.text_band);
	    break;
	case FREQUENCY:
	    view = (TextView) popupView.findViewById(R.id.text_freq);
	    break;
	case VPID:
	    view = (TextView) popupView.findViewById(R.id.text_vpid);
	    break;
	case APID:
	    view = (TextView) popupView.findViewById(R.id.text_apid);
	    break;
	case QUALITY:
	    view = (TextView) popupView.findViewById(R.id.text_quality);
	    break;
	default:
	    break;
	}
	return view;
    }

    public void setCurrentEvent(ProgramInfo event){
	if(event != null){
	    // An empty start text clears only the description; the time line keeps whatever it showed
	    // before.
	    if(event.text1.equals("")){
		currentEventDescView.setText("");
	    } else {
	        if(currentEventTimeView != null){
		    // text1 and text2 must each contain a space for extractTimeText to find the time
		    // token.
		    String starttime = extractTimeText(event.text1);
		    String endtime = extractTimeText(event.text2);
		    currentEventTimeView.setText(starttime+" - "+endtime);
		}
		if(currentEventDescView != null){
		    // Selecting the view lets a TextView set to ellipsize as a marquee scroll long
		    // descriptions.
		    currentEventDescView.setSelected(true);
		    currentEventDescView.setText(event.text3);	
		}
	    }
	}
    }

    public void setValue(InfoKey id, String content){
	// Null content leaves the existing text unchanged.
	if(content == null){
	    return;
	}
	TextView view = findTextView(id);
	if(view != null){
	    view.setText(content);
	}
    }

    public void setServiceName(String name){
	if(name == null || serviceNameView == null){
	    return;
	}
	serviceNameView.setText(name);
    }

    public boolean isShowing(){
	return popup.isShowing();
    }

    public void show(){
	if (popup != null) {
	    if (popup.isShowing() == false) {
		popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	    }
	}
    }

    public void setNextEvent(ProgramInfo event){
	if(event != null){
	    // As with the current event, an empty start text clears only the description and leaves
	    // the time line as it was.
	    if(event.text1.equals("")){
		nextEventDescView.setText("");
	    } else{
	        if(nextEventTimeView != null){
		    String starttime = extractTimeText(event.text1);
		    String endtime = extractTimeText(event.text2);
		    nextEventTimeView.setText(starttime+" - "+endtime);
		}
		if(nextEventDescView != null){
		    nextEventDescView.setSelected(true);
		    nextEventDescView.setText(event.text3);
		}
	    }
	}
    }

    public void dismiss(){
	popup.dismiss();
    }

    public void reset() {
    	// Each cached view is used without a null check here, so the layout must contain all five
    	// ids.
    	this.serviceNameView.setText("");
    	this.currentEventTimeView.setText("");
    	this.currentEventDescView.setText("");
    	this.nextEventTimeView.setText("");
    	this.nextEventDescView.setText("");

    	String notAvailable = PrefsManager.getString(this.context, R.string.str_not_available);
    	// Only these ten parameters are set to the not-available text; CH_NO, PROGRAM_NO, BAND,
    	// FREQUENCY, VPID and APID keep their last values.
    	this.setValue(InfoKey.ROTATION, notAvailable);
    	this.setValue(InfoKey.FEC, notAvailable);
    	this.setValue(InfoKey.CONSTELLATION, notAvailable);
    	this.setValue(InfoKey.CODE_RATE, notAvailable);
    	this.setValue(InfoKey.GUARD_INTERVAL, notAvailable);
    	this.setValue(InfoKey.MPLP, notAvailable);
    	this.setValue(InfoKey.SPLP, notAvailable);
    	this.setValue(InfoKey.FFT, notAvailable);
    	this.setValue(InfoKey.PP, notAvailable);
    	this.setValue(InfoKey.QUALITY, notAvailable);
    }
    
}
