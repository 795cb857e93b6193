/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.prinoza.activity;

public class QRCodeActivity {
}
