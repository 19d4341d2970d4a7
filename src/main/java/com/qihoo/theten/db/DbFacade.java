package com.qihoo.theten.db;

/**
 * Final public class with no members, so it carries no behavior.
 */
public final class DbFacade {

}
