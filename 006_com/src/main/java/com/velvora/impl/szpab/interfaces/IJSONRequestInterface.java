package com.velvora.impl.szpab.interfaces;

/**
 * Abstract with no members, so subclasses inherit nothing from it.
 */
public abstract class IJSONRequestInterface {
}
