/*
 * Holds one map marker: an id, a label, a subtitle and a latitude and longitude. Every field can
 * be changed through its setter. The coordinates are boxed Doubles, so they may be null.
 */
package ixdebex.co.util;

public class MiMarcador {
	private  String id;
	private  String mLabel;
	private  Double mLatitude;
	private Double mLongitude;
	private String mSubtitulo;
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	
	/**
	 * The subtitle argument comes before the coordinates, and latitude comes before longitude.
	 */
	public MiMarcador(String id,String label,String subtitulo,Double latitude,Double longitude) {
		this.id=id;
		this.mLabel = label;
		this.mLatitude = latitude;
		this.mLongitude = longitude;
		mSubtitulo = subtitulo;
		
		
	}


	public String getmLabel() {
		return mLabel;
	}


	public void setmLabel(String mLabel) {
		this.mLabel = mLabel;
	}


	public String getmSubtitulo() {
		return mSubtitulo;
	}


	public void setmSubtitulo(String icon) {
		this.mSubtitulo = icon;
	}


	public Double getmLatitude() {
		return mLatitude;
	}


	public void setmLatitude(Double mLatitude) {
		this.mLatitude = mLatitude;
	}


	public Double getmLongitude() {
		return mLongitude;
	}


	public void setmLongitude(Double mLongitude) {
		this.mLongitude = mLongitude;
	}

	
}
