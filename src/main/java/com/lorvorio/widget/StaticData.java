/*
 * Holds shared static values for the whole process: two screen class-name strings, a contact sync
 * counter starting at zero, and two lists of string-keyed maps.
 */
package com.lorvorio.widget;

import java.util.ArrayList;
import java.util.HashMap;

public class StaticData {
 public static String screen_fwd="com.lorvorio.Chat.ChatForward_all";
 public static String screen_conversation="com.lorvorio.Conversation.HomeActivity";
 public static int Sync_contac=0;

 public static ArrayList<HashMap<String,String>> countryarray =new ArrayList<HashMap<String,String>>();
 public static ArrayList<HashMap<String,String>> copy_countryarray=new ArrayList<HashMap<String,String>>();
}
