/*
 * Holds one status choice as fields of this JSONObject subclass: an ID, a name, a type ID and an
 * action string. getAction turns a null action into an empty string. The ID and type ID are
 * primitives, so they read 0 when unset.
 */
package com.seldalia.pronet.network.model;

import org.json.JSONObject;

public class StatusSelectionsData extends JSONObject {
	private long Id;
	private String Name;
	private long TypeId;
	private String Action;

	public long getId(){
		return Id;
	}

	public void setId(long Id){
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public long getTypeId(){
		return TypeId;
	}

	public void setTypeId(long TypeId){
		this.TypeId = TypeId;
	}

	public String getAction() {
		if (Action == null){
			return "";
		}
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}
}
