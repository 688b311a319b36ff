package com.velronia.sradef.handler;

/**
 * One "name: value" declaration of a style rule.
 */
final class CssDeclaration {

	final String name;
	final String value;

	CssDeclaration(String name, String value) {
		this.name = name.trim();
		this.value = value.trim();
	}
}
