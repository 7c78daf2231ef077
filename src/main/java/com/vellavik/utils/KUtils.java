/*
 * Shows a closing form with two commands on the MIDlet's display. KUtils is the form's listener:
 * it may open a built URL through platformRequest, then it ends the MIDlet. gotoURL must run first
 * because it sets the static owner used by commandAction and getURL.
 */
package com.vellavik.utils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class KUtils implements CommandListener {

	private static  String defaultURL = "http://java1.vendor.example/MBox2/cp.do?cp=kjava" ;

	private static KUtils me = null ;
	
	static Command cmdOK = new Command("确定", Command.OK, 0);
	static Command cmdCancel = new Command("退出", Command.CANCEL, 1);
	
	static Display old ;
	static MIDlet owner ;
	static Form f ;
	
	private static KUtils getInstance() {
		if(me == null){
			me = new KUtils() ;
		}
		
		return me ;
	}
	
	public static void gotoURL(MIDlet midlet){
		try{
			owner = midlet ;
			
			old = Display.getDisplay(owner) ;

			f = new Form("精品游戏推荐");
			f.deleteAll();			
			f.append("点击“确定”观看其他更多精彩的示例游戏，点击“退出”退出游戏。");			
			f.addCommand(cmdOK);
			f.addCommand(cmdCancel);
			
			f.setCommandListener(KUtils.getInstance());
			
			old.setCurrent(f);
			
		}catch(Exception ex){}
		
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == cmdOK){	
			try{
				owner.platformRequest(getURL());
			}catch(Exception ex){}	
		}
		// This runs for either command, so the MIDlet is destroyed even when the platform request
		// fails.
		owner.notifyDestroyed() ;
	}
	
	public static String getURL(){
		StringBuffer urlBuffer = new StringBuffer() ;
		
		RecordStore rs = null;
		long t = 0 ;
		byte [] buff = new byte[8] ;
		
		try {
			rs = RecordStore.openRecordStore("KONGTRY", true);
			// On first use the current time is stored as 8 bytes, low byte first. Record 1 is then
			// read back, so later calls return that first timestamp.
			if(rs.getNumRecords() == 0){
				t = System.currentTimeMillis() ;
				for(int i = 0; i < 8; i++)
				{
					buff[i] = (byte)((t >> (8 * i)) & 0xFF);
				}
				rs.addRecord(buff, 0, buff.length);
			}
			buff = rs.getRecord(1) ;
			// Rebuilds the long from byte 7 down to byte 0, reversing the write order. If a step
			// throws, t stays 0 or the fresh time.
			for(int i = 7; i >= 0; i--){
				t = (t << 8) + (buff[i] & 0xFF);
			}
		} catch (Exception ex) {} 
		finally {
			try {
		        if (rs != null) {
		        	rs.closeRecordStore();
		        	rs = null ;
		        }
				} catch (Exception ex) {
					ex.toString();}
		}
		
		urlBuffer.append("http://java4.vendor.example/cross/i.do?d=selp&sua=") ;
		urlBuffer.append(owner.getAppProperty("UA")).append("&scid=").append(owner.getAppProperty("GAME")).append("&st=").append(t) ;

		return urlBuffer.toString() ;
		
	}
}
