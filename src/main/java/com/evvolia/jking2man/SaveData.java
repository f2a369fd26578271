/*
 * Holds win, draw and lose counts and moves them to and from JSON with Gson, either from a string
 * or by copying another instance.
 */
package com.evvolia.jking2man;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SaveData {
	public static final String TAG = "SaveData";
	public static final boolean DEBUG_ON = true;
	
	int 		m_win = 0;
	int 		m_draw = 0;
	int 		m_lose = 0;
	
	SaveData()
	{
		
	}
	
	public void setData(String datas) {
		if (DEBUG_ON)Log.d(TAG, "setData data:"+datas);
		
		// A null string is ignored; malformed JSON prints a stack trace and leaves the counts as
		// they were.
		if ( datas != null ) {
			try {
				Gson g = new Gson();
				// Parses into a temporary object and copies its fields, so this instance keeps its
				// identity.
				SaveData sdata = g.fromJson(datas, SaveData.class);				
				setData(sdata);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}			
		}
	}
	
	public void setData(SaveData data) {
		if (DEBUG_ON)Log.d(TAG, "setData data:"+data);
		
		if ( data != null ) {
			m_win = data.m_win;
			m_draw = data.m_draw;
			m_lose = data.m_lose;
		}
	}

	public String toJsonString() {
		Gson g = new Gson();
		return g.toJson(this);
	}
	
	public byte[] toBytes() {
		// getBytes with no argument uses the platform default charset.
		return toJsonString().getBytes();
	}
	

}
