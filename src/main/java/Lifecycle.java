public interface Lifecycle {
  void onStart();

  void onStop();

  void onPause();

  void onResume();

  void onDestroy();
}
