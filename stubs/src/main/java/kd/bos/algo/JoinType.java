// Stand-in for the host platform's join kinds (kd.bos); only the one this module uses.
package kd.bos.algo;

public enum JoinType {
    INNER
}
