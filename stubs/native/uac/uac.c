/*
 * Stand-in for the UAC protocol library that tv.ralrorix.usbaudio.UacAudio loads last: no USB audio
 * device is there, and UacAudio calls nothing in it directly; its natives are in UACAudio.
 */
