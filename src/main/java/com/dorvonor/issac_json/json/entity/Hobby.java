package com.dorvonor.issac_json.json.entity;

/**
 * User 的爱好（JSON 数组元素示例）
 */
public class Hobby {
	public String name;

	@Override
	public String toString() {
		return "name=" + name;
	}
}
