package com.drarenor.app.container;

/**
 * The parameters of a call, handed to a mock method's invoke.
 */
public class DWParameters {
}
