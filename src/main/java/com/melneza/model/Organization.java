package com.melneza.model;

/**
 * 组织类条目的公共父类.
 */
public class Organization {
}
