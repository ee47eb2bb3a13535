/*
 * Holds a single integer type code with a getter and setter.
 */
package sd.mobisoft.almutakhasisa.events;

public class ResponseEvent {

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
