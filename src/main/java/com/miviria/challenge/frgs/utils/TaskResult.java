/*
 * Four task outcomes: two OK variants and two NG variants, one of which marks a missing network.
 */
package com.miviria.challenge.frgs.utils;

public enum TaskResult {
    OK, OK_NO_DATA, NG, NG_NO_NETWORK
}
