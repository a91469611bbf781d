package com.dorvonor.issac_json.json.entity;

/**
 * User 的电脑（JSON 嵌套对象示例）
 */
public class Computer {
	public String name;

	@Override
	public String toString() {
		return "name=" + name;
	}
}
