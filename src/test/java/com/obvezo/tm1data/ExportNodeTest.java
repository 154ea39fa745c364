/*
 * Exercises the export node end to end through NodeHarness. Before each test, a fresh node is
 * built with four input fields and logged in. After each test, close fails the test if a warning
 * dialog was left open. Tests choose the cube with chooseSales, which waits for the dimension
 * tree's text. They then check both the tree as rendered and the mapping read back from the node
 * property.
 */
package com.obvezo.tm1data;

import static com.obvezo.host.NodeHarness.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.framework.common.core.Structure;
import com.obvezo.host.NodeHarness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The export node's jobs, driven through its dialog as the host builds it with the input fields
 * Region, Product, Month and Amount: choose the cube, see its dimensions, map fields onto them,
 * slice a dimension, and what the host reads of the node after OK.
 */
public class ExportNodeTest {
	/**
	 * SALES is the dimension tree's text for the chosen cube with nothing mapped or sliced; the
	 * mover indexes count > and < buttons in layout order, the cube mover first.
	 */
	private static final String CUBE = "tm1Exporter.selected_cube";
	private static final String DIMENSIONS = "dimensiontree";
	private static final String SALES = "Sales[Version, Region, Product, Month, SalesMeasures[Units, Revenue, Price]]";
	private static final int CUBE_MOVER = 0;
	private static final int FIELD_MOVER = 1;

	private NodeHarness node;

	@Before
	public void login() throws Exception {
		node = new NodeHarness("export", "modeler", "Region", "Product", "Month", "Amount");
		node.loginAnna();
	}

	@After
	public void close() throws Exception {
		node.close();
	}

	private void chooseSales() {
		node.select("cubeTree", "Sales");
		node.move(CUBE_MOVER, ">");
		// The dimensions appear after the move, so the test waits for the exact text instead of
		// reading it at once.
		waitFor(() -> node.tree(DIMENSIONS).equals(SALES));
	}

	/** Selects the field and the node at the path below the cube and presses the field mover's button. */
	private void move(String label, String field, String... path) {
		node.selectField(field);
		// path names the nodes below the cube, e.g. SalesMeasures then Revenue for a measure
		// element.
		node.select(DIMENSIONS, path);
		node.move(FIELD_MOVER, label);
	}

	/**
	 * tm1Exporter.fields_to_cube as "field_name dimension_name sliceOn" of dimension_map, then
	 * "field_name element_name" of measure_map.
	 */
	@SuppressWarnings("unchecked")
	private List<String> mapping() {
		// Read from the node rather than the dialog, so it shows what the host would get.
		Structure fieldsToCube = (Structure) node.property("tm1Exporter.fields_to_cube");
		List<String> entries = new ArrayList<String>();
		for (Structure entry : (List<Structure>) fieldsToCube.getAttributeValue("dimension_map")) {
			entries.add(entry.getAttributeValue("field_name") + " " + entry.getAttributeValue("dimension_name") + " "
					+ entry.getAttributeValue("sliceOn"));
		}
		for (Structure entry : (List<Structure>) fieldsToCube.getAttributeValue("measure_map")) {
			entries.add(entry.getAttributeValue("field_name") + " " + entry.getAttributeValue("element_name"));
		}
		return entries;
	}

	@Test
	public void choosingTheCubeShowsItsDimensionsAndMovingItOutEmptiesThem() {
		// Before a cube is chosen, the cube tree lists Sales with no children, printed as Sales[].
		assertEquals("Sales[]", node.tree());
		assertTrue(node.shows("warningText"));
		chooseSales();
		assertEquals("Sales", node.value(CUBE));
		assertFalse(node.shows("warningText"));

		node.move(CUBE_MOVER, "<");
		waitFor(() -> node.tree(DIMENSIONS).isEmpty());
		assertEquals("", node.value(CUBE));
		assertTrue(node.shows("warningText"));
	}

	@Test
	public void refreshKeepsTheCubeAndListsItsDimensionsAgain() {
		chooseSales();
		List<Object> dimensions = node.record("dimension_tree");
		List<Object> measures = node.record("measure_tree");
		node.press("Refresh");
		// One set of each property means Refresh reloaded the dimensions and measures exactly
		// once.
		waitFor(() -> dimensions.size() == 1 && measures.size() == 1);
		assertEquals("Sales", node.value(CUBE));
		waitFor(() -> node.tree(DIMENSIONS).equals(SALES));
		assertFalse(node.shows("warningText"));
	}

	@Test
	public void fieldsOnDimensionsAndMeasureShowOnTheirNodesAndStayAfterOk() throws Exception {
		chooseSales();
		move(">", "Region", "Region");
		move(">", "Product", "Product");
		move(">", "Amount", "SalesMeasures", "Revenue");
		assertEquals("Sales[Version, Region <- Region, Product <- Product, Month, "
				+ "SalesMeasures[Units, Revenue <- Amount, Price]]", node.tree(DIMENSIONS));
		// Fields on dimensions carry sliceOn false, while a field on a measure element carries
		// only its element name.
		List<String> mapping = asList("Region Region false", "Product Product false", "Amount Revenue");
		assertEquals(mapping, mapping());

		assertTrue(node.closeWithOk());
		// The same entries after OK show the mapping survives closing the dialog.
		assertEquals(mapping, mapping());
		assertTrue(node.verify("SalesPlan", "Finance", "anna", "ledger"));
	}

	@Test
	public void aFieldGoesOnlyOntoADimensionOrMeasureElementAndReplacesItsField() {
		chooseSales();
		// No field selected, then the measure dimension, then the cube.
		node.select(DIMENSIONS, "Region");
		node.move(FIELD_MOVER, ">");
		move(">", "Amount", "SalesMeasures");
		move(">", "Amount");
		assertEquals(SALES, node.tree(DIMENSIONS));
		assertEquals(Collections.emptyList(), mapping());

		move(">", "Region", "Region");
		// Month replaces Region on the Region dimension instead of adding a second entry.
		move(">", "Month", "Region");
		assertEquals(asList("Month Region false"), mapping());
	}

	@Test
	public void slicingShowsTheFoundElementAndMovingBackOffRemovesEntries() {
		chooseSales();
		move(">", "Region", "Region");
		node.select(DIMENSIONS, "Version");
		node.slice("fore");
		assertEquals("Sales[Version = Forecast, Region <- Region, Product, Month, SalesMeasures[Units, Revenue, Price]]",
				node.tree(DIMENSIONS));
		// The slice shows up as an entry with the found element in field_name and sliceOn true,
		// after the field entries.
		assertEquals(asList("Region Region false", "Forecast Version true"), mapping());

		// Version is still selected.
		node.move(FIELD_MOVER, "<");
		node.select(DIMENSIONS, "Region");
		node.move(FIELD_MOVER, "<");
		// Backing off both nodes leaves no entries and the tree as first shown.
		assertEquals(Collections.emptyList(), mapping());
		assertEquals(SALES, node.tree(DIMENSIONS));
	}

	@Test
	public void choosingTheCubeAgainClearsTheMapping() {
		chooseSales();
		move(">", "Region", "Region");
		move(">", "Amount", "SalesMeasures", "Units");
		node.move(CUBE_MOVER, "<");
		waitFor(() -> node.tree(DIMENSIONS).isEmpty());
		chooseSales();
		// Region and Amount were mapped before, and choosing the same cube again starts from none.
		assertEquals(Collections.emptyList(), mapping());
	}
}
