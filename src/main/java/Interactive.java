public interface Interactive {                                                // interface class to provide methods that an interactive component must implement
    void start();
    void stop();
    void update(int deltaTime, int absTime, int dt);
    int getX();
    int getY();
}
