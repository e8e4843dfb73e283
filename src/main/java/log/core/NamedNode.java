/*
 * Base for named nodes; holds the public name that Logger uses as its child key.
 */
package log.core;

/**
 * 命名节点，空间中的根据父子关系，形成层次关系
 *
 */

public abstract class NamedNode {
    public String name;

    public String getName() {
        return name;
    }

}
