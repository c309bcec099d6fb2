package com.dalvifen.jkcp.bean;

import java.io.Serializable;

/**
 * One item of a Knowledge.
 */
public class KnowledgeList implements Serializable {
}
