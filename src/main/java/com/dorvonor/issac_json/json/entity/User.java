/*
 * Plain user record with an id, name, date, computer and a set of hobbies, open both through
 * public fields and getters/setters, so GsonParse can map it to and from JSON; toString prints the
 * date in the same pattern GsonParse uses by default.
 */
package com.dorvonor.issac_json.json.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class User {
	public int _id;
	public String name;
	public Date dates;
	public Computer computer;
	/**
	 * Starts as an empty set so the getter returns a usable set until setHobby_Set replaces it,
	 * which may also store null.
	 */
	public HashSet<Hobby> hobby_Set = new HashSet<Hobby>();
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getDates() {
		return dates;
	}
	public void setDates(Date dates) {
		this.dates = dates;
	}
	public Computer getComputer() {
		return computer;
	}
	public void setComputer(Computer computer) {
		this.computer = computer;
	}
	public HashSet<Hobby> getHobby_Set() {
		return hobby_Set;
	}
	public void setHobby_Set(HashSet<Hobby> hobby_Set) {
		this.hobby_Set = hobby_Set;
	}
	@Override
	public String toString() {
		// dates is formatted only when non-null, because SimpleDateFormat.format does not accept null. The
		// pattern matches GsonDateProcessor's default.
		return "_id=" + _id + ", name=" + name + ", dates=" + (dates == null ? "null" : (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(dates)) + ", computer=" + computer
				+ ", hobby_Set=" + hobby_Set;
	}

}
