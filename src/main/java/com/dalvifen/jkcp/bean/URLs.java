/*
 * Empty class that declares no members and only implements Serializable.
 */
package com.dalvifen.jkcp.bean;

import java.io.Serializable;

public class URLs implements Serializable {
}
