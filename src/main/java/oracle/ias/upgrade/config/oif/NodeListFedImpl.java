/*
 * An ArrayList that also implements the DOM NodeList interface. It gives the MigrateUtils child
 * lookups a fixed snapshot that does not shift when the tree is edited.
 */
package oracle.ias.upgrade.config.oif;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListFedImpl extends ArrayList implements NodeList {
    public NodeListFedImpl() {
        super();
    }

    public NodeListFedImpl(int size) {
        super(size);
    }

    public NodeListFedImpl(Node node) {
        this(1);
        add(node);
    }

    public NodeListFedImpl(NodeList nodes) {
        this(nodes.getLength());

        for (int i = 0, n = nodes.getLength(); i < n; i++)
            add(nodes.item(i));
    }

    public NodeListFedImpl(Collection nodes) {
        super(nodes);
    }

    @Override
    public Node item(int index) {
        // Returns null past the end, as NodeList requires, instead of throwing.
        return (index >= size()) ? null : (Node) get(index);
    }

    @Override
    public int getLength() {
        return size();
    }
}
