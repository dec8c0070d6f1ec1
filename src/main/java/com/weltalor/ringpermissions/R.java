package com.weltalor.ringpermissions;

public final class R {
  private R() {}
}
