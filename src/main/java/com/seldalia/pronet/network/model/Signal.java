/*
 * Holds one signal's report, descriptions, date, color, type and zone as private string fields
 * with plain accessors. The class extends JSONObject, but these values live in its own Java
 * fields, and the setters never call put. They are reached only through the getters. Only
 * getDescription replaces null, returning an empty string.
 */
package com.seldalia.pronet.network.model;

import org.json.JSONObject;

public class Signal extends JSONObject {
	private String Report;
	private String SignalDescription;
	private String Description;
	private String SignalDate;
	private String SignalColor;
	private String SignalType;
	private String Zone;

	public String getSignalColor() {
		return SignalColor;
	}

	public void setSignalColor(String signalColor) {
		SignalColor = signalColor;
	}

	public String getReport(){
		return Report;
	}

	public String getSignalDescription() {
		return SignalDescription;
	}

	public void setSignalDescription(String signalDescription) {
		SignalDescription = signalDescription;
	}

	public void setReport(String Report){
		this.Report = Report;
	}

	public String getDescription(){
		if (Description == null){
			return "";
		}
		return Description;
	}

	public void setDescription(String Description){
		this.Description = Description;
	}

	public String getSignalDate(){
		return SignalDate;
	}

	public void setSignalDate(String SignalDate){
		this.SignalDate = SignalDate;
	}

	public String getSignalType() {
		return SignalType;
	}

	public void setSignalType(String signalType) {
		SignalType = signalType;
	}

	public String getZone() {
		return Zone;
	}

	public void setZone(String zone) {
		Zone = zone;
	}
}
