/*
 * Serializable holder for a string map, so a whole set of fields can travel as a single Intent
 * extra.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 注册时在两个界面之间传递的注册参数
 */
public class UserRegisterMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> map;

	public HashMap<String, String> getMap() {
		return map;
	}

	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
}
