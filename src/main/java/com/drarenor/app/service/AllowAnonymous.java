package com.drarenor.app.service;

/**
 * Marks a service method that may be called without signing in.
 */
public @interface AllowAnonymous {
}
