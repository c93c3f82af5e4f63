package com.tridium.mbus.messages;

public final class MbusLongFrameMessage extends MbusMessage
{
  /**
  Constructs a long frame (68 L L 68 C A CI data CS 16); the caller sets the
  C, A and CI fields and the user data.
  */
  public MbusLongFrameMessage()
  {
    this.setStartCode(104);
    this.setFrame(2);
  }
}
