/*
 * Maps each way of adding a user to a tag string; all three return "contact".
 */
package com.talrefen.Adduser;

public enum Add_by {
	
	USER("contact"),
	EMAIL("contact"),
	CONTACT("contact");
	
	private String add_by_code;
	
	private Add_by(String code){
		
		add_by_code = code;
	}
	
	public String add_by_tag(){
		
		return add_by_code;
	}
}
