/*
 * Fills {name} placeholders in a fixed template from a map and prints the result, here
 * containid='cluster1_qqqqq'.
 */
package com.zenromex.cbpay.test;

import java.util.HashMap;
import java.util.Map;

public class test {

	public static void main(String[] args) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cluster", "cluster1");
		map.put("CONTAINER_NAME", "qqqqq");
		
		
		// Replace each {name} placeholder with its value from the map
		String texttmp="containid='{cluster}_{CONTAINER_NAME}'";
		String key="";
		String text="";
		boolean first=false;
		for (int i = 0; i <texttmp.length() ; i++) {
			if(texttmp.charAt(i)=='}'){
				first=false;
				// A name missing from the map appends the text null.
				text =text+ map.get(key)+"";
				key="";
			}
			
			if(first){
				key=key+texttmp.charAt(i);
			}else if(texttmp.charAt(i)!='}' && texttmp.charAt(i)!='{')
				text=text+texttmp.charAt(i);
			
			
			// This is set only after the copy step, so the brace itself never enters the key.
			if(texttmp.charAt(i)=='{')
				first=true;
		}
		
		
		System.out.println(text);
	}

}
