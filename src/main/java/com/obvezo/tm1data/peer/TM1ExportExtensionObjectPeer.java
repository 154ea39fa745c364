/*
 * Export-node peer registered under the id tm1Exporter; its init makes sure a fields_to_cube
 * structure exists, so code that later reads and replaces that property, such as the dimension
 * tree, finds one to change.
 */
package com.obvezo.tm1data.peer;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.tm1data.common.StructureHelper;

/**
 * Peer of the TM1 export node. It makes sure the node has a fields_to_cube mapping to fill.
 */
public class TM1ExportExtensionObjectPeer extends TM1ExtensionObjectPeer {

    private static final String FIELDS_TO_CUBE = "fields_to_cube";

    @Override
    public String getPeerId() { return "tm1Exporter"; }

    /**
     * A node without a fields_to_cube mapping gets one with empty measure and dimension maps.
     */
    @Override
    public void initExtensionObject(ExtensionObject ext, Properties properties,
            ExtensionObjectContext extContext) {
        super.initExtensionObject(ext, properties, extContext);
        // Only a missing mapping is created; one already on the node is kept as it is.
        if (extensionObject.getProperty(getPeerConst(FIELDS_TO_CUBE)) == null) {
            extensionObject.setProperty(getPeerConst(FIELDS_TO_CUBE), StructureHelper.createFieldsToMap());
        }
    }
}
