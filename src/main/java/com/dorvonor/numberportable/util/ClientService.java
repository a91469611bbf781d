/*
 * Declares an empty class with no fields or methods.
 */
package com.dorvonor.numberportable.util;

public class ClientService {
}
