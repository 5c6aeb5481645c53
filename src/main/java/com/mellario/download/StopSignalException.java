package com.mellario.download;

/**
 * Marks a part's normal end. The completion handler reports a failure for it only when the file is
 * still incomplete once every part has ended.
 */
class StopSignalException extends RuntimeException {
}
