/** Stand-in for DBC's energy attack packet, client to server: b is the tech slot fired (0-3), b2 its release percent. */
package JinRyuu.JRMCore.p.DBC;

public class DBCPenergy {
    byte b;
    byte b2;

    public DBCPenergy(byte slot, byte release) {
        this.b = slot;
        this.b2 = release;
    }
}
