package com.mellario.download;

/**
 * Marks a part's normal end. The completion handler reports no failure for it.
 */
class StopSignalException extends RuntimeException {
}
