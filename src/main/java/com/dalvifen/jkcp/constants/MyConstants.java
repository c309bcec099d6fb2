package com.dalvifen.jkcp.constants;

/**
 * Shared constants of the recipe screens.
 */
public interface MyConstants {
}
