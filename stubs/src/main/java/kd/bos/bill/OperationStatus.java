// Stand-in for the host platform's form operation status (kd.bos); only the members this module calls.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
