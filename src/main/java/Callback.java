public interface Callback {

    void setActive(boolean active);

    void setBounds(int x, int y, int width, int height);

    void setPosition(int x, int y);

    void setSpeed(int speed);
}
