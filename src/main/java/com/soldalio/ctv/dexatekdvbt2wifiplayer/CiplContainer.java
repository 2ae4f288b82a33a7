/*
 * Wraps one CIPL manager as a process-wide singleton. The constructor loads the native library,
 * creates and opens the manager, registers this object as the event callback and opens the default
 * live-tuner session. Two more named sessions, one for recording thumbnails and one for listing
 * them, can be created and destroyed later. Native events arrive through eventCallback and are
 * serialized on a shared static lock. onEventCallback then finds the ListenerRegistry for the
 * session named in the first packet field, reads the event name from the second field and forwards
 * the event to whichever listener on that registry is non-null. A static tuner type, which should
 * be set before sessions are created, decides which device getDeviceIndex accepts and whether
 * channels are shown by LCN.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.soldalio.cipl.CSplitBlob;
import com.soldalio.cipl.Cipl;
import com.soldalio.cipl.CiplCallback;
import com.soldalio.cipl.CiplError;
import com.soldalio.cipl.CiplSession;

/**
 * Implements CiplCallback so the native layer calls back into the event, subtitle and video-frame
 * methods below.
 */
public class CiplContainer implements CiplCallback {
	private  static final String TAG = "CiplContainer";
	
	
	/**
	 * Tuner type codes: 0 to 3 are also the keys of mFrontendArray and the values
	 * getTunerTypeByString returns, and -1 means no type has been set.
	 */
	final static int TUNER_TYPE_UNDEFINE = -1;
	final static int TUNER_TYPE_DVBT2 	 = 0;
	final static int TUNER_TYPE_DVBT 	 = 1;
	final static int TUNER_TYPE_ISDBT  	 = 2;
	final static int TUNER_TYPE_ATSC  	 = 3;
	
	private Context            mContext;
	/**
	 * Created lazily by getCiplContainerInstance; the constructor is public, so calling new
	 * directly does not go through this field.
	 */
	private static  CiplContainer mCiplContainer = null;
	/**
	 * Stays non-null after construction even when loading or opening failed, so a null check here
	 * can't tell whether setup worked.
	 */
	private Cipl               mCiplMgr          = null;
	/**
	 * Last value reported by CIPL_TVC_StreamTimeGet; null until that event arrives for a session
	 * that has a stream listener.
	 */
	private String             mStreamTime       = null;
	/**
	 * Created only after the default session opens; the battery event branch updates this same
	 * object in place and passes it to the listener.
	 */
	private BatteryStatus      mTunerBattery     = null;
	/**
	 * Registries for the default, thumbnail-record and thumbnail-list sessions; getSession chooses
	 * among them by session name.
	 */
	private ListenerRegistry mGESessoinItem  = null;
	private ListenerRegistry mTNSessionItem  = null;
	private ListenerRegistry mGTNSessionItem = null;
	public String mStrExtraVersionInfo   = "";
	/**
	 * Text after the first colon of column 4 of the license row, set by the constructor; stays
	 * empty if the license query returns null.
	 */
	private  String mExpirationTime      = "";
	
	/**
	 * The default name is static and the constructor overwrites it when given a non-empty name, so
	 * the change is seen by every later caller and by isLivingTuner.
	 */
	public static String mDefSessionStr   = "sessionA"; //live tuner
	public static String mSessionStr_Ex1 = "ThumbnailSession";  //Record thumbnail
	public static String mSessionStr_Ex2 = "GetThumbnailSession"; //Get thumbnail list
	
	/**
	 * Defined mapping for frontend type.
	 */
	public SparseArray mFrontendArray = new SparseArray();
	
	/**
	 * Expiration text that getExpirationTime treats as no expiry and reports as an empty string.
	 */
	public static  String mUnlimitVersion = "----/--/--";
	
	/**
	 * Shared by eventCallback and subtitleCallback, so the bodies of the two callbacks never run
	 * at the same time.
	 */
	static Object mLock = new Object();
	
	/**
	 * Static, so the static helpers and any instance read the same value; the initial -1 matches
	 * no branch in getDeviceIndex, which then returns -1.
	 */
	private static int mTunerType = TUNER_TYPE_UNDEFINE;
	
	/**
	 * Sets the tuner type used to select devices.
	 * Remember to re-create all existing session after set this value. 
	 * @param tunerType
	 */
	public static void setTunerType(int tunerType){
		mTunerType = tunerType;
	}
	
	/**
	 * true, use lcn to display channel
	 * @return
	 */
	public static boolean useLcnToDisplay(){
		// 1, non-ATSC tuners always use lcn; ATSC only when enabled by the configuration.
		if(
			mTunerType != TUNER_TYPE_ATSC || 
		    DeviceConfig.isLcnEnabled() == true
		){
			return true;
		}
		
		// 2, atsc without lcn, will go to below.
		return false;
	}
	
	public static int getTunerType(){
		return mTunerType;
	}
	
	public static CiplContainer 
	    getCiplContainerInstance(Context context, String defaultSession) {
		// Later calls return the first instance and ignore their context and session arguments.
		if(mCiplContainer == null){
			mCiplContainer = new CiplContainer(context, defaultSession);
		}
		return mCiplContainer;
	}
	
	private String GetAppLibPath() {
		
		String libPath = DeviceConfig.getLibPath(mContext);
		
		Log.d(TAG,"libPath: " + libPath);
		return libPath;
	}
	
	
	public Cipl getCiplMgr() {
		return mCiplMgr;
	}
	
	/**
	 * Loads the CIPL library, opens the manager and creates the default session.
	 */
	public CiplContainer(Context context, String defaultSession) {
		
		// Maps each tuner code to the frontend name that devices report in column 4 of "show
		// device"; getTunerTypeByString depends on the keys being 0 to 3.
		mFrontendArray.put(TUNER_TYPE_DVBT2, 	"DVB-T2");
		mFrontendArray.put(TUNER_TYPE_DVBT, 	"DVB-T");
		mFrontendArray.put(TUNER_TYPE_ISDBT, 	"ISDB-T");
		mFrontendArray.put(TUNER_TYPE_ATSC, 	"ATSC");
		
		
		// default session
		if(defaultSession != null && !defaultSession.equals("")){
			mDefSessionStr = defaultSession;
		}
		
		//just for debug java.library.path
		Log.d(TAG,"java.library.path: " + System.getProperty("java.library.path"));
		Log.d(TAG,"sun.arch.data.model: " + System.getProperty("sun.arch.data.model"));
		
		// Must be set before GetAppLibPath runs, because that method reads mContext to find the
		// native library path.
		mContext = context;
		
		// 1, Initialize cipl
		mCiplMgr = new Cipl();
        CiplSession session = new CiplSession(mDefSessionStr, mCiplMgr, '\u001a');
        // Each step runs only if the one before it succeeded, and a failure undoes the earlier
        // steps in reverse order: a failed open destroys the manager and then frees the library.
        CiplError err = mCiplMgr.loadLibrary(GetAppLibPath());

        if(err.failed()){
        	Log.e(TAG,"Cannot load library: " + err.errname());
        }else{
            
            err = mCiplMgr.createManager();
            
            if(err.failed()){
            	Log.e(TAG,"Cannot create manager: " + err.errname());
            	mCiplMgr.freeLibrary();
            }else{
            	mCiplMgr.setMgrEnv("MyPathname", "10ismypath");
            	mCiplMgr.setMgrEnv("MyPathname", "20ismypath");
            	// test setMgrEnv and getMgrEnv
            	mCiplMgr.getMgrEnv("MyPathname");
            	
            	err = mCiplMgr.openManager(0, '\u001a');
            	
            	// 2, Open CIPL manager
            	if(err.failed()){
            		Log.e(TAG, "Cannot open manager: " + err.errname());
            		mCiplMgr.destroyManager();
        			mCiplMgr.freeLibrary();
            	}else{
            		// 3, Set event callback function
            		err = mCiplMgr.setEventCallback(this); 
            		// A failed callback registration is only logged, and setup goes on to open the
            		// session.
            		if (err.failed())  
                        Log.e(TAG, "Cannot set event callback: " + err.errname());
            		
            		// 4, Open a session to device
            		err = mCiplMgr.createSession(mDefSessionStr, 0);
            		if(err.failed()){
            			Log.e(TAG, "Cannot open session: " + err.errname());
            			// On this path mGESessoinItem and mTunerBattery stay null.
            			mCiplMgr.destroyManager();
            			mCiplMgr.freeLibrary();
            		}else{
            
                        // Text commands that select the new session, wait for the device manager
                        // and list devices; their replies are not checked here.
                        mCiplMgr.execute(null, "select session " + mDefSessionStr);
                        mCiplMgr.execute(null, "wait device manager");
                        mCiplMgr.execute(null, "show device");
                        // Its listener fields start unset; onEventCallback calls only the ones
                        // that are non-null.
                        mGESessoinItem = new ListenerRegistry();
                        mGESessoinItem.session = session;
                        mGESessoinItem.sessionName = mDefSessionStr;
                      
                        mTunerBattery = new BatteryStatus();
                        
                        // print license information
                        CSplitBlob ss = session.show("license");
                        if(ss != null) {
                        	Log.i(TAG, "License info:"); 
	                        for (int i = 0, nc = ss.getNumberCols(0); 
	                                i < nc; i ++) 
	                            Log.i(TAG, ss.getItem(0, i));
	                        mExpirationTime = (ss.getItem(0, 4).split(":"))[1];
	                        Log.i(TAG, "mExpirationTime: " + mExpirationTime);  
                        }
                        
            		}
            	}
            }
        }
	}
	
	/**
	 * Looks up the device name from DeviceConfig, passing deviceMode 1.
	 */
	public static int getDeviceIndex(Context context, Cipl ciplMgr) {
		String devName = DeviceConfig.getDeviceName();
		return getDeviceIndex(ciplMgr, devName, 1);
	}
	
	/**
	 * Returns the row of the first device whose column 1 equals devName and whose column 4 matches
	 * the current tuner type, or -1. Example: with rows named X of type DVB-T and then X of type
	 * DVB-T2 and mTunerType DVBT2, row 0 is skipped for its type and 1 is returned.
	 */
	public static int getDeviceIndex(Cipl ciplMgr, String devName, int deviceMode) {
		int index = -1;
		if (ciplMgr != null && devName != null) {
			// Element 1 of the execute reply is the separator-delimited device table; a null or
			// empty table leaves index at -1.
			String[] strDevice = ciplMgr.execute(null, "show device");
			if (strDevice[1] != null && !strDevice[1].equals("") ) {
				CSplitBlob splitBlob = new CSplitBlob(strDevice[1], '\32');
				int nr = splitBlob.getNumberRows();
				// Use the first device matched in the device name list(Be aware the order)
				for (int i = 0; i < nr; i ++) {
					String item = splitBlob.getItem(i, 1);
					Log.i(TAG, "["+splitBlob.getItem(i, 4)+"]: " + splitBlob.getItem(i, 1));
					if (item != null && item.equals(devName)) 
					{
						String type = splitBlob.getItem(i, 4);
						Log.i(TAG,  "found device: ["+splitBlob.getItem(i, 4)+"]: " + splitBlob.getItem(i, 1));
						// do not select mismatch device type.
						if (mTunerType == TUNER_TYPE_DVBT && type != null && type.equals("DVB-T")) {
							index = i;
							Log.e(TAG, "FOUND DVBT Device, index:" + index);
							break;
						} else if (mTunerType == TUNER_TYPE_ISDBT && type != null && type.equals("ISDB-T")) {
							index = i;
							Log.e(TAG, "FOUND ISDBT Device, index:" + index);
							break;
						}else if (mTunerType == TUNER_TYPE_ATSC && type != null && type.equals("ATSC")) {
							index = i;
							Log.e(TAG, "FOUND ATSC Device, index:" + index);
							break;
						}else if (mTunerType == TUNER_TYPE_DVBT2 && type != null && type.equals("DVB-T2")) {
							index = i;
							Log.e(TAG, "FOUND DVBT2 Device, index:" + index);
							break;
						}
					}
				}
				
			}
	        
			if (index == -1) {
				Log.e(TAG, "Cannot find device -- " + devName);
			}
		}
		else
			Log.e(TAG, "Cannot find device -- ");
		return index;
	}
	
	// Support multiple sessions.
	public ListenerRegistry getSession(String sessionName) {
		// A null name gives null, and any name that is not one of the two thumbnail sessions falls
		// back to the default registry, so events for unknown sessions reach the live-tuner
		// listeners.
		if (sessionName == null) 
			return null;
		
		// The thumbnail registries stay null until createRecordSession or createGTNSession
		// succeeds, so onEventCallback drops events for those sessions before then.
		if (sessionName.equals(mSessionStr_Ex1)) 
			return mTNSessionItem;
		else if (sessionName.equals(mSessionStr_Ex2)) 
			return mGTNSessionItem;
		
		return mGESessoinItem;
	}
	
	public CiplSession getCiplSession() {
		// Expects the constructor to have opened the default session; otherwise mGESessoinItem is
		// null.
		return mGESessoinItem.session;
	}
	
	public boolean isLivingTuner(String sessionName) {
		// Compares with the current static default name, which the constructor may have replaced;
		// a null argument throws NullPointerException.
		return (sessionName.equals(mDefSessionStr)) ? true : false;
	}
	
	public String getStreamTime() {
		return mStreamTime;
	}	
	
	public String getExpirationTime() {
		// Example: if the license reported the unlimited marker "----/--/--", this returns ""; any
		// other text is returned as it is.
		return ((mExpirationTime.equals(mUnlimitVersion)) ? "" : mExpirationTime);
	}
	
	public BatteryStatus getTunerBatteryStatus() {
		return mTunerBattery;
	}
	
	public int getTunerTypeByString(String tunerType){
		// SparseArray.get looks up by key, and the keys 0 to 3 happen to equal the positions; a
		// name that is none of the four gives -1, and a null argument throws.
		for(int i = 0; i < mFrontendArray.size(); i++){
			if(tunerType.equalsIgnoreCase((String)mFrontendArray.get(i))){
				return i;
			}
		}
		
		return -1;
	}
	
	// point JNI-calls to the Soldalio callback function
	@Override
    public void eventCallback(String[] pkt) {
    	// Holding the static lock makes native events run one at a time and never alongside a
    	// subtitle callback.
    	synchronized(mLock) {
    		onEventCallback(pkt);
    	}    	
    }
	
    @Override
    public void subtitleCallback(int[] picture, int lineSize, int posY,
    		int type, boolean valid) {
    	synchronized(mLock) {
    		// lineSize and posY are logged as width and height, and picture[0] is read only when
    		// the buffer is non-null.
    		Log.d(TAG, (picture != null ? 
    				"buffer[0]=" + Integer.toHexString(picture[0]) : "buffer==null") + 
    				" --> [width:"  + lineSize +
    				"],[height:" + posY +
    				"],[type:"   + type +
    				"],[display:" + valid + "]");
    		// type 0: yuv420 buffer, type 1: bitmap buffer
    		if(type == 0){
    			Log.d(TAG, "buffer type is yuv420!");
    		}
    		else if(type == 1)
    			{
    				// Bitmap subtitles go to the channel listeners of both the default and the
    				// thumbnail-record session when present: valid frames pass the pixels through,
    				// and an invalid one signals the end of the subtitle.
    				if (mGESessoinItem != null && mGESessoinItem.channelListener != null)
	                {
	                	if(valid)
	                		mGESessoinItem.channelListener.onData(picture, lineSize, posY);
	                	else
	                		mGESessoinItem.channelListener.onEnd();
	                }
	
	                if (mTNSessionItem != null && mTNSessionItem.channelListener != null)
	                {
	                	if(valid)
	                	mTNSessionItem.channelListener.onData(picture, lineSize, posY);
	                	else
	                		mTNSessionItem.channelListener.onEnd();
	                }
    			}
    		}
   }
    
    /**
     * Video frames from the native layer are ignored.
     */
    @Override
    public void videoFrameCallback(String arg0, long[] buffer, int frmsize, int nSamples, int[] picture) 
    {
    }
    
    
    // Called through eventCallback()
    public void onEventCallback(String[] pkt) {
    	// 取得通知訊息的 CiplSession，若無則結束
    	ListenerRegistry session = getSession(pkt[0]);
    	// pkt[0] is the session name; the result is null for a null name, for a thumbnail session
    	// not yet created, or when the default session never opened.
    	if (session == null) return;
    	
    	 // Several branches below deliver only to the live tuner, so the same event on a thumbnail
    	 // session is dropped there.
    	 boolean isLivingTuner = isLivingTuner(session.sessionName);
        
    	// 將通知訊息分析後，呼叫相應的功能
		CSplitBlob splitBlob = new CSplitBlob(pkt[1], '\32');
        // Row 0 of pkt[1] has the event name in column 0 and its arguments in later columns; an
        // event with fewer than two columns is ignored entirely.
        if (splitBlob.getNumberCols(0) > 1)
        {  
            if (splitBlob.getItem(0, 0).equals("CIPL_TVC_ScanProgress")) 
            {
                if (session.statusListener != null)
                {
	                // Progress comes from pkt[2], with the percentage in column 0 and the channel
	                // frequency in column 1; pkt[1] is parsed again afterwards because splitBlob
	                // was reused.
	                splitBlob = new CSplitBlob(pkt[2], '\32');
	                int curPerc = Integer.parseInt(splitBlob.getItem(0, 0));
	                int curChannel = Integer.parseInt(splitBlob.getItem(0, 1));;
	                Log.d(TAG,"progress = " + curPerc + " frequence = " + curChannel);
	                splitBlob = new CSplitBlob(pkt[1], '\32');
	                // Column 1 of the event row equal to "0" reports a lock and any other value
	                // reports none; the first argument false tells the listener the scan is still
	                // running.
	                if (splitBlob.getItem(0, 1).equals("0"))
	                {
	                	Log.d(TAG,"Tuned!!!!!");
	                	session.statusListener.onStatus(false, curPerc, curChannel, true);
	                } else
	                {	
	                	Log.d(TAG,"Untuned!!!!!! ");
	                	session.statusListener.onStatus(false, curPerc, curChannel, false);
	                }
                }
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_ScanEnd")) 
            {
                if (session.statusListener != null) 
                {
                	// The end of the scan is sent as finished=true with progress and channel set
                	// to 0.
                	session.statusListener.onStatus(true, 0, 0, false);
                }
            } else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_CurrFileEOF")) 
            {
            	// End of file notifies the stream listener first, then the stop listener.
            	if (session.streamListener!= null)
            		session.streamListener.onFileEnd();
            	if (session.stopListener != null)
					session.stopListener.onStop();
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_InitialEnd")) 
            {
                if (session.streamListener != null) 
                {
                	String strIsOK = splitBlob.getItem(0, 1);
                	
                	Log.d(TAG, "[" + session.sessionName + "] CIPL_TVC_InitialEnd: " + splitBlob.getItem(0, 1));
                	
                	// A missing status or "0" counts as success; any other code is a failure.
                	boolean isOK = (strIsOK == null || strIsOK.equals("0")) ? true : false;
                	session.streamListener.onInitEnd(isOK, session.sessionName);
                }
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_DeinitialEnd")) 
            {
            	if (session.streamListener!= null)
            	  session.streamListener.onDeinitEnd();
            } else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_VideoSrcChanged")) 
            {
            	if (session.streamListener!= null)
            	{	
            		int videoWidth = 0;
            		int videoHeight = 0;
            		// A size that is missing or not a number is logged and the listener still
            		// runs; a value that did not parse stays 0, e.g. width parsed but height not
            		// gives (width, 0).
            		try
            		{
                		videoWidth = Integer.parseInt(splitBlob.getItem(0, 1));
                		videoHeight = Integer.parseInt(splitBlob.getItem(0, 2));
                	} catch( Exception e1 )
                	{
                		e1.printStackTrace();
                	}
            		
                	session.streamListener.onVideoSizeChanged(videoWidth, videoHeight);
            	}
            } else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_VideoInfoReady")) 
            {
            	if(session.streamListener!=null){
                	session.streamListener.onVideoInfoReady();
            	}
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_StreamTimeGet"))
            {
            	if (session.streamListener != null)
            	{
            		// The time is stored before the listener is told, so getStreamTime already
            		// returns it when onStreamTime runs.
            		splitBlob = new CSplitBlob(pkt[2], '\32');
            		mStreamTime = splitBlob.getItem(0, 0);
            		Log.d(TAG," Streaming time:" + mStreamTime);
            		session.streamListener.onStreamTime();
            	}
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_SignalChanged")) 
            {
            	if (session.streamListener != null && isLivingTuner) 
            	{
            		// A first argument of "2" skips the update; otherwise column 2, when
            		// non-empty, is passed on as the strength text.
            		if (!splitBlob.getItem(0, 1).equalsIgnoreCase("2"))
            		{
	                	String lock_status = splitBlob.getItem(0, 2);
	                	
	                	if((lock_status != null && !lock_status.equals(""))){
	                		Log.i(TAG, "signal strength is : " + lock_status);
	                		session.streamListener.onSignalStrength(lock_status);
	                	}
            		}
                }
            } else if (splitBlob.getItem(0, 0).equals("CIPL_PGD_ProgramUpdate")) 
            {
            	if (session.programUpdateListener != null && isLivingTuner) {
            		Log.d(TAG, "PGD_ProgramUpdate-->");
            		splitBlob.getItem(0, 1);
            		splitBlob.getItem(0, 2);
            		session.programUpdateListener.onProgramUpdate();
                }
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_SDBatteryChanged")) 
            {
            	String strLevel = splitBlob.getItem(0, 1);
            	String strCharge = splitBlob.getItem(0, 2);
            	Log.d(TAG, "Battery status changed, level: " + strLevel + ", charge:" + strCharge);
            	
            	// The battery object is updated even when there is no stream listener; a missing
            	// level becomes 0, and a missing or zero charge flag becomes false.
            	mTunerBattery.setPercent((strLevel == null) ? 0 : Integer.parseInt(strLevel));
            	mTunerBattery.setEnabled((strCharge == null || Integer.parseInt(strCharge) == 0) ? false : true);
            	
            	if (session.streamListener != null) {
            		Log.d(TAG, "Battery status changed 2, level: " + mTunerBattery.getPercent() + ", charge:" + mTunerBattery.isEnabled());

            		session.streamListener.onBatteryStatusChanged(mTunerBattery);
            	}
            } else if (splitBlob.getItem(0, 0).equals("CIPL_PGD_ServiceInfoUpdated")) 
            {
            	Log.d(TAG, "PGD_ServiceInfoUpdated" );
            	 if (session.streamListener != null && isLivingTuner)
            		 session.streamListener.onServiceInfoUpdated();   
            } else if (splitBlob.getItem(0, 0).equals("CIPL_PGD_ServiceUpdate")) 
            {
            	Log.d(TAG, "CIPL_PGD_ServiceUpdate" );
            	if (session.streamListener != null && isLivingTuner)
            		session.streamListener.onServiceUpdate();
            } else if (splitBlob.getItem(0, 0).equals("CIPL_PGD_ServiceResorting")) 
            {
            	Log.d(TAG, "CIPL_PGD_ServiceResorting" );
            	if (session.streamListener != null && isLivingTuner)
            		session.streamListener.onServiceResorting();
            } else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_SubtitleText"))
            {
            	// The subtitle text is taken from pkt[2] as it is, without splitting, and may be
            	// null.
            	if( session.programNameListener != null )
            	{
	            	Log.d(TAG, "======MPL_SubtitleText");
	            	if (pkt[2] != null)
	            		Log.i(TAG, "Subtitle-->" + pkt[2]);
	            	if( session.programNameListener != null )
	                	session.programNameListener.onProgramName(pkt[2]);
            	}
            } else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_CaptionChanged") ||
            		splitBlob.getItem(0, 0).equals("CIPL_TVC_SubtitleChanged")) 
            {
                // Caption and subtitle changes lead to the same refresh call.
                if (session.eventListener != null)
                {
                	Log.d(TAG, "TVC_CC Changed!");
                	session.eventListener.refresh();
                }
            }
            //thumbnail
			else if(splitBlob.getItem(0, 0).equals("CIPL_MSS_ThumbnailEnd"))
			{
				// Thumbnail results go through errorListener.onResult with the registry and the
				// path from column 0 of pkt[2]; parse failures are caught and printed.
				if(session.errorListener != null)
				{
					String file_path;
					try {
						 splitBlob = new CSplitBlob(pkt[2], '\32');
						 file_path = splitBlob.getItem(0, 0);
						 Log.d(TAG, "file Path = " + file_path);
						 session.errorListener.onResult(session, file_path);
	                   
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
				}
			}
			else if(splitBlob.getItem(0, 0).equals("CIPL_MSS_ThumbnailBmpMem"))
			{
				// Handled like ThumbnailEnd, except that the path is not logged.
				if(session.errorListener != null)
				{
					String file_path;
					try {
						 splitBlob = new CSplitBlob(pkt[2], '\32');
						 file_path = splitBlob.getItem(0, 0);
						 session.errorListener.onResult(session, file_path);
	                   
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
				}
			}
			else if(splitBlob.getItem(0, 0).equals("CIPL_MSS_ThumbnailCancel"))
			{
				// A cancelled thumbnail is reported as onResult with a null path.
				if(session.errorListener != null)
					{
						Log.d(TAG, "CIPL_MSS_ThumbnailCancel");
			             session.errorListener.onResult(session, null);
					}
			}
			else if(splitBlob.getItem(0, 0).equals("CIPL_TVC_ServiceChanged"))
			{
				// ServiceChanged calls readyListener.onStop, and ServiceChanging below calls
				// onStart.
				if (session.readyListener != null) {
					session.readyListener.onStop();
				}
			}
			else if(splitBlob.getItem(0, 0).equals("CIPL_TVC_ServiceChanging"))
			{
				if (session.readyListener != null) {
					session.readyListener.onStart();
				}
			}
			//record
            else if (splitBlob.getItem(0, 0).equals("CIPL_MRE_CreateNewFile"))
			{	  Log.i(TAG, "-->CIPL_MRE_CreateNewFile");
			        // Only a non-empty path from pkt[2] is passed to onMessage; an empty one is
			        // dropped without a listener call.
			        if(session.infoListener != null)
					{
						String file_path;
						Log.i(TAG, "CIPL_MRE_CreateNewFile------->1");
						try {
							 splitBlob = new CSplitBlob(pkt[2], '\32');
							 file_path = splitBlob.getItem(0, 0);
							 Log.d(TAG, "file Path = " + file_path);
							 
							 if(file_path!=null && !file_path.equals("")){
		                        session.infoListener.onMessage(file_path);
							 }
		                   
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						Log.i(TAG, "CIPL_MRE_CreateNewFile------->2");
					}
		  }
            else if (splitBlob.getItem(0, 0).equals("CIPL_MRE_NoDiskSpace"))
			{
            	 Log.i(TAG, "CIPL_MRE_NoDiskSpace------->");
            	if(session.infoListener != null)
				{
					String file_path = "";
					
					// An empty pkt[2] leaves the path as "", and that empty path is still sent to
					// onError.
					if(pkt[2].length() != 0){
						splitBlob = new CSplitBlob(pkt[2], '\32');
						file_path = splitBlob.getItem(0, 0);
					}
					Log.d(TAG, "record file Path = " + file_path);
                    session.infoListener.onError(file_path);
				}
           }
		  
            else if (splitBlob.getItem(0, 0).equals("CIPL_MRE_OutOfFileLmt"))
			{
            	 Log.i(TAG, "CIPL_MRE_OutOfFileLmt------->");
            	if(session.infoListener != null)
				{
                   // Reaching the file limit is reported through onReady, which takes no
                   // arguments.
                   session.infoListener.onReady();
				}
           }
            
            else if (splitBlob.getItem(0, 0).equals("CIPL_MRE_FileFinished"))
			{
            	 Log.i(TAG, "CIPL_MRE_FileFinished------->");
            	if(session.infoListener != null)
				{
					String file_path = "";
				
					// The path is parsed only for the log, since onClosed takes no argument.
					if(pkt[2].length() != 0){
						splitBlob = new CSplitBlob(pkt[2], '\32');
						file_path = splitBlob.getItem(0, 0);
					}
					Log.d(TAG, "file finished Path = " + file_path);
                    session.infoListener.onClosed();
				}
           } 
            else if (splitBlob.getItem(0, 0).equals("CIPL_MSS_FileSaveEnd"))
			{
            	if(session.infoListener != null)
				{
            		Log.i(TAG, "CIPL_MSS_FileSaveEnd------->1");
            		String file_path;
					
					try {
						String snapshot = pkt[2];
						// An empty snapshot field is logged and no listener is called; a non-empty
						// path goes to onWarning.
						if(snapshot.length() == 0){
		            		Log.i(TAG, "cannot got snapshot directly from sdk!");
		            	} else {
							 splitBlob = new CSplitBlob(snapshot, '\32');
							 file_path = splitBlob.getItem(0, 0);
							 Log.d(TAG, "file Path = " + file_path);
						    if(file_path != null && !file_path.equals("")){
		                       session.infoListener.onWarning(file_path);
						    }
		            	}
		                   
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					Log.i(TAG, "CIPL_MSS_FileSaveEnd------->2");
            	}
           }
            else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_ParentalBlock"))
			{
            	// A parental block calls onStart2, and a pass below calls onStopped.
            	if (session.playbackListener != null)
            		session.playbackListener.onStart2();
            }
	        else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_ParentalPass"))
			{
            	if (session.playbackListener != null)
            		session.playbackListener.onStopped();
            }
	        else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_SignalInfo")) 
			{
	        	if (pkt[2] != null)
	        	{
	        		// The signal info text is kept in mStrExtraVersionInfo and sent to both the
	        		// host listener and the stream listener.
	        		mStrExtraVersionInfo = pkt[2];
	        		
	        		if (session.hostListener != null)
	    				session.hostListener.onMessage(mStrExtraVersionInfo);
	        		
	        		if (session.streamListener != null)
	        			session.streamListener.onSignalInfo(pkt[2]);
	        	}
			}
	        else if (splitBlob.getItem(0, 0).equals("CIPL_SDM_DeviceOpTimeout")) 
	        {
            	if (session.streamListener != null)
            		session.streamListener.onDeviceOpTimeout();
	        }
	        else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_LockUpdating"))
			{
	        	Log.i(TAG, "-->CIPL_TVC_LockUpdating");
	        	
	        	// Lock update events reach only the live-tuner session.
	        	if (session.streamListener != null && isLivingTuner)
            		session.streamListener.onTVLockUpdating();
	        }
	        
	        else if (splitBlob.getItem(0, 0).equals("CIPL_TVC_UnlockUpdated"))
			{
	        	Log.i(TAG, "-->CIPL_TVC_UnlockUpdated");
	        	 if (session.streamListener != null && isLivingTuner)
	            		session.streamListener.onTVLockUpdated();
	        }
	        else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_FirstVideoFrame"))
			{
	        	 Log.i(TAG, "-->CIPL_MPL_FirstVideoFrame");
	        	 // First video and first audio frame events are forwarded for any session.
	        	 if (session.streamListener != null)
	        		session.streamListener.onFirstVideoFrame();
	        }
	        
	        else if (splitBlob.getItem(0, 0).equals("CIPL_MPL_FirstAudioFrame"))
			{
	        	 Log.i(TAG, "-->CIPL_MPL_FirstAudioFrame");
	        	if (session.streamListener != null)
	        		session.streamListener.onFirstAudioFrame();
	        }
        }
       
    }
	
	/**
	 * Registers the thumbnail-record session. On success its registry becomes visible to
	 * getSession and subtitleCallback, and calling again replaces the registry, which drops its
	 * listeners; on failure null is returned and any earlier registry is kept.
	 */
	public CiplSession createRecordSession() {
		CiplSession mediaSession = new CiplSession(mSessionStr_Ex1, mCiplMgr, '\u001a');
        CiplError err = mCiplMgr.createSession(mSessionStr_Ex1, 0);
        if (err.failed())
        {
        	Log.e(TAG, "Can not create session[" + mSessionStr_Ex1 + "] : " + err.errname());
        	mediaSession = null;
        } else
        {
        	Log.i(TAG, "createSession succes:" + mSessionStr_Ex1);
            mTNSessionItem = new ListenerRegistry();
            mTNSessionItem.session = mediaSession;
            mTNSessionItem.sessionName = mSessionStr_Ex1;
        }  
        return mediaSession;
	}
	
	/**
	 * Does nothing if no record session was created; the registry is cleared even if the native
	 * destroy fails, so later events for this session are dropped.
	 */
	public void destoryRecordSession() {
		if (mTNSessionItem != null)
        {
			Log.d(TAG, "Delete session : " + mSessionStr_Ex1);

			CiplError err = mCiplMgr.destroySession(mSessionStr_Ex1);
			if(err.failed())
			{
				Log.e(TAG, "Destroy session[" + mSessionStr_Ex1 + "] error: " + err.errname());
			}
			mTNSessionItem = null;
        }
	}
	
	/**
	 * Same pattern for the thumbnail-list session, whose registry subtitleCallback does not use.
	 */
	public CiplSession createGTNSession() {
		CiplSession getThumbnailSession = new CiplSession(mSessionStr_Ex2, mCiplMgr, '\u001a');
        CiplError err = mCiplMgr.createSession(mSessionStr_Ex2, 0);
        if (err.failed())
        {
        	Log.e(TAG, "Can not create session[" + mSessionStr_Ex2 + "] : " + err.errname());
        	getThumbnailSession = null;
        } else
        {
        	Log.i(TAG, "createSession succes:" + mSessionStr_Ex2);
            mGTNSessionItem = new ListenerRegistry();
            mGTNSessionItem.session = getThumbnailSession;
            mGTNSessionItem.sessionName = mSessionStr_Ex2;
        }  
        return getThumbnailSession;
	}
	
	/**
	 * Mirrors destoryRecordSession for the thumbnail-list session.
	 */
	public void destoryGTNSession() {
		if (mGTNSessionItem != null)
        {
			Log.d(TAG, "Delete session : " + mSessionStr_Ex2);

			CiplError err = mCiplMgr.destroySession(mSessionStr_Ex2);
			if(err.failed())
			{
				Log.e(TAG, "Destroy session[" + mSessionStr_Ex2 + "] error: " + err.errname());
			}
			mGTNSessionItem = null;
        }
	}
	
}
