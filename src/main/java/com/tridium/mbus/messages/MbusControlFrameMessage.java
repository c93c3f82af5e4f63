package com.tridium.mbus.messages;

public final class MbusControlFrameMessage extends MbusMessage
{
  /**
  Constructs a control frame (68 03 03 68 C A CI CS 16) without user data; the
  caller sets the C, A and CI fields, e.g. CI 0xB8..0xBF for a baud rate change.
  */
  public MbusControlFrameMessage()
  {
    this.setStartCode(104);
    this.setFrame(1);
  }
}
