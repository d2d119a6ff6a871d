/*
 * Unchecked IllegalArgumentException subtype that carries only a message and is visible only
 * within this package.
 */
package com.zaltavex.android.service;

@SuppressWarnings("serial")
class InvalidBase64CharacterException extends IllegalArgumentException {
    InvalidBase64CharacterException(String message) {
        super(message);
    }
}
