package brilavio.smartpin.service;

/**
 * Outcome of a Smart PIN call: whether it succeeded, its code (0, the server's ErrorCode or a
 * negative local code), the last HTTP code, the message (the PIN on success) and the reference.
 */
public class SmartPinResult
{
  private final boolean status;
  private final int code;
  private final int httpCode;
  private final String message;
  private final String reference;

  public SmartPinResult(boolean status, int code, int httpCode, String message, String reference)
  {
    this.status = status;
    this.code = code;
    this.httpCode = httpCode;
    this.message = message;
    this.reference = reference;
  }

  public String getMessage()
  {
    return message;
  }

  @Override
  public String toString()
  {
    return "SmartPinResult[status=" + status + ", code=" + code + ", httpCode=" + httpCode
        + ", message=" + message + ", reference=" + reference + "]";
  }
}
