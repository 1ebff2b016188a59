/*
  This is generic dialog for showing some information.
  */
interface MessageDialog {

  /**
   * Key strings are built from byte arrays when the interface is loaded. Every byte is below 128,
   * so any ASCII-compatible default encoding gives the same string.
   */
  public final static String propertyKey = new String(new byte[] {
    108, 105, 98, 46, 109, 111, 110, 101, 116, 95,
    119, 97, 105, 116, 95, 100, 108, 103 });

  public final static String optionKey = new String(new byte[] {
    108, 105, 98, 46, 109, 111, 110, 101, 116, 95,
    115, 104, 111, 119, 95, 101, 114, 114, 111, 114,
    115 });

  public final static String settingKey = new String(new byte[] {
    108, 105, 98, 46, 109, 111, 110, 101, 116, 95,
    115, 104, 111, 119, 95, 115, 117, 99, 99, 101,
    115, 115 });

  /*
    Releases resources allocated by dialog.
    */
  public void close();

  /** Returns true if dialog is showing. */
  public boolean isShowing();

  /** Handles key pressed. */
  public boolean onKey(int keyCode);

  /**
    Handles sync completion message.
    */
  public boolean handleResult(int opType, ErrorMessages result);

  public String getTitle();

  public String getMessage();
}
