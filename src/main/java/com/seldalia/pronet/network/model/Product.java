/*
 * Holds five independent boolean flags, one per product name, each with a plain is-getter and
 * setter. Because the flags are primitives, they all start false, so a flag nobody set reads as
 * false rather than as missing.
 */
package com.seldalia.pronet.network.model;

public class Product{
	private boolean Kameram;
	private boolean MobilePanic;
	private boolean PlusVideo;
	private boolean SmartLock;
	private boolean SmartThermo;

	public boolean isKameram(){
		return Kameram;
	}

	public void setKameram(boolean Kameram){
		this.Kameram = Kameram;
	}

	public boolean isMobilePanic(){
		return MobilePanic;
	}

	public void setMobilePanic(boolean MobilePanic){
		this.MobilePanic = MobilePanic;
	}

	public boolean isPlusVideo(){
		return PlusVideo;
	}

	public void setPlusVideo(boolean PlusVideo){
		this.PlusVideo = PlusVideo;
	}

	public boolean isSmartLock(){
		return SmartLock;
	}

	public void setSmartLock(boolean SmartLock){
		this.SmartLock = SmartLock;
	}

	public boolean isSmartThermo(){
		return SmartThermo;
	}

	public void setSmartThermo(boolean SmartThermo){
		this.SmartThermo = SmartThermo;
	}
}
