// Stand-in for the Nokia UI API's Sound, which no registry serves: a silent sound device. It takes
// the tone data and never plays it, so it always reports itself stopped.
package com.nokia.mid.sound;

public class Sound
{
  public static final int SOUND_STOPPED = 1;
  public static final int FORMAT_TONE = 1;

  public Sound(byte[] data, int type)
  {
  }

  /**
   * Gain is ignored here; Nokia's Sound sets the volume.
   */
  public void setGain(int gain)
  {
  }

  public void play(int loop)
  {
  }

  public int getState()
  {
    return SOUND_STOPPED;
  }
}
