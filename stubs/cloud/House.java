// Stand-in for the thermostat cloud server, used for development and tests.
package cloud;

/**
 * One house (a "group" on the wire) of an account.
 */
final class House {
    final int id;
    String name;
    String color;

    House(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }
}
