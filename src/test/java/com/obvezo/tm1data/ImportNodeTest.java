/*
 * Drives the TM1 import node through NodeHarness, which stands in for the host, and checks what
 * the node's dialog shows and what the node hands back. Each test opens its nodes through open(),
 * which records them so close() shuts every one after the test. forgetHub first clears
 * tm1.pm_system_url, the one piece of state the tests share. A test then presses buttons, logs in
 * or moves a view, and asserts on the listed servers, the connection text, the cube tree,
 * dimension lists, fields, warnings and printed output. Results that arrive later are polled with
 * waitFor before they are asserted.
 */
package com.obvezo.tm1data;

import static com.obvezo.host.NodeHarness.HUB;
import static com.obvezo.host.NodeHarness.fill;
import static com.obvezo.host.NodeHarness.fits;
import static com.obvezo.host.NodeHarness.press;
import static com.obvezo.host.NodeHarness.printed;
import static com.obvezo.host.NodeHarness.waitFor;
import static com.obvezo.host.NodeHarness.warning;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.host.NodeHarness;
import com.obvezo.tm1data.common.StructureHelper;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The import node's jobs, driven through its dialog as the host builds it: connect, log in, choose
 * a view, refresh, help and preview, and what the host asks of the node after OK.
 */
public class ImportNodeTest {
	/**
	 * Names of the dialog's three dimension lists, passed to dimensions() and icon().
	 */
	private static final String COLUMNS = "selected_column_dimension";
	private static final String ROWS = "selected_row_dimension";
	private static final String CONTEXT = "selected_context_dimension";

	/**
	 * Every harness opened during a test, so that close() also shuts the extra nodes opened only
	 * to read a hub URL.
	 */
	private final List<NodeHarness> nodes = new ArrayList<NodeHarness>();

	/** Forgets the hub URL an earlier connect outside modeler remembered. */
	@Before
	public void forgetHub() {
		// Test order is not fixed, so without this the statistics hub URL check could pass on a
		// value left by another test.
		System.clearProperty("tm1.pm_system_url");
	}

	@After
	public void close() throws Exception {
		for (NodeHarness node : nodes) {
			node.close();
		}
	}

	/**
	 * A harness not opened here is never closed by close(); the argument names the host
	 * application the node runs in.
	 */
	private NodeHarness open(String application) throws Exception {
		NodeHarness node = new NodeHarness(application);
		nodes.add(node);
		return node;
	}

	@Test
	public void connectListsServersAndStatisticsRemembersHub() throws Exception {
		NodeHarness node = open("statistics");
		node.connect();
		assertEquals(asList("SalesPlan", "Inventory"), node.servers());
		// The hub URL is stored in the background, so it is polled for before a new node reads it
		// back.
		waitFor(() -> System.getProperty("tm1.pm_system_url") != null);
		// A fresh statistics node starts with the remembered HUB, while a modeler node still
		// starts with an empty URL.
		assertEquals(HUB, open("statistics").hubUrl());
		assertEquals("", open("modeler").hubUrl());
	}

	@Test
	public void connectWarnsForEmptyAndUnknownHubUrl() throws Exception {
		NodeHarness node = open("modeler");
		// Edit... with no server listed opens nothing.
		node.press("Edit...");
		// An empty hub URL gives this warning, and the text is compared exactly, including its
		// leading ": ".
		node.press("Connect");
		assertEquals(": Enter the URL of the PM hub before connecting.", warning());
		node.setHubUrl("http://localhost:9999/pmhub/pm");
		// A URL with no hub behind it gives the request-failed warning and leaves the server list
		// empty.
		node.press("Connect");
		assertEquals("TM1 request failed: No PM hub answers at this URL.", warning());
		assertEquals(Collections.emptyList(), node.servers());
	}

	@Test
	public void loginThroughConnectionDialogShowsCubesAndViews() throws Exception {
		NodeHarness node = open("modeler");
		node.connect();
		Window connectionDialog = node.editConnection("SalesPlan");
		assertTrue(fits(connectionDialog));
		fill(connectionDialog, "Finance", "anna", "ledger");
		// Cancel drops the typed values, so the connection keeps only the server, with an empty
		// namespace, user and password, giving "SalesPlan///".
		press(connectionDialog, "Cancel");
		assertEquals("SalesPlan///", node.connection());

		node.login("SalesPlan", "Finance", "anna", "ledger");
		waitFor(() -> node.tree().length() > 0);
		// The tree reads as the cube name followed by its views in brackets.
		assertEquals("Sales[By Region, By Month]", node.tree());

		// A wrong password gives a warning at once and empties the tree later, which is why the
		// next step waits.
		node.login("SalesPlan", "Finance", "anna", "wrong");
		assertEquals("TM1 request failed: Login failed: the namespace, user name or password is wrong.", warning());
		waitFor(() -> node.tree().isEmpty());

		// Inventory has no namespace: the dialog shows "(none)" and logs in without one.
		node.login("Inventory", null, "clara", "stock");
		waitFor(() -> node.tree().length() > 0);
		assertEquals("Stock[Stock by Item, Weekly Stock]", node.tree());
	}

	@Test
	public void aSavedConnectionSetAfterConnectKeepsItsCredentials() throws Exception {
		NodeHarness node = open("modeler");
		node.connect();
		node.setProperty("tm1Importer.connection", StructureHelper.createCredential("SalesPlan", "Finance", "anna", "ledger"));
		// All four parts of the credential are kept and joined by "/".
		assertEquals("SalesPlan/Finance/anna/ledger", node.connection());
	}

	@Test
	public void movingViewsListsTheirDimensionsAndFields() throws Exception {
		NodeHarness node = open("statistics");
		node.loginAnna();
		node.moveView("Sales", "By Region");
		assertEquals(asList("SalesMeasures"), node.dimensions(COLUMNS));
		assertEquals(asList("Region", "Product"), node.dimensions(ROWS));
		assertEquals(asList("Version", "Month"), node.dimensions(CONTEXT));
		// The measure dimension gets its own icon, and other dimensions get the plain dimension
		// icon.
		assertEquals("tm1_measure_dimension.png", node.icon(COLUMNS, 0));
		assertEquals("tm1_dimension.png", node.icon(ROWS, 0));
		// Dimension fields come first as strings, then one real field for each measure element:
		// Units, Price and Revenue.
		assertEquals(asList("Version string", "Region string", "Product string", "Month string",
				"Units real", "Price real", "Revenue real"), node.fieldsTable());

		// Another view re-lists; the measure dimension comes first.
		node.moveView("Sales", "By Month");
		assertEquals(asList("Month"), node.dimensions(COLUMNS));
		assertEquals(asList("Product"), node.dimensions(ROWS));
		assertEquals(asList("SalesMeasures", "Region", "Version"), node.dimensions(CONTEXT));

		// Moving the view back out clears all three lists and the fields table.
		node.press("<");
		assertEquals(Collections.emptyList(), node.dimensions(COLUMNS));
		assertEquals(Collections.emptyList(), node.dimensions(ROWS));
		assertEquals(Collections.emptyList(), node.dimensions(CONTEXT));
		assertEquals(Collections.emptyList(), node.fieldsTable());
	}

	@Test
	public void refreshReconnectsAndRelistsTheView() throws Exception {
		NodeHarness node = open("modeler");
		node.loginAnna();
		node.moveView("Sales", "By Region");
		// The harness fills this list as selected_tree changes: Refresh first sets it to "" and
		// then sets the reloaded view again, which names SalesMeasures.
		List<Object> viewDimensions = node.record("selected_tree");
		node.press("Refresh");
		waitFor(() -> viewDimensions.size() == 2);
		assertEquals("", viewDimensions.get(0));
		assertTrue(viewDimensions.get(1).toString().contains("SalesMeasures"));
		// After Refresh the servers, the stored connection, the tree and the row dimensions are
		// the same as before.
		assertEquals(asList("SalesPlan", "Inventory"), node.servers());
		assertEquals("SalesPlan/Finance/anna/ledger", node.connection());
		assertEquals("Sales[By Region, By Month]", node.tree());
		assertEquals(asList("Region", "Product"), node.dimensions(ROWS));
	}

	@Test
	public void okGivesDimensionFieldsByOrderThenMeasureElementsByIndex() throws Exception {
		NodeHarness node = open("modeler");
		node.loginAnna();
		node.moveView("Sales", "By Region");
		assertTrue(node.closeWithOk());
		// The order matches the fields table: string fields are discrete and real fields are
		// continuous.
		assertEquals(asList("Version string discrete", "Region string discrete", "Product string discrete",
				"Month string discrete", "Units real continuous", "Price real continuous", "Revenue real continuous"),
				node.outputFields());
	}

	@Test
	public void verifyCredentialsAcceptsOnlyTheStoredConnection() throws Exception {
		NodeHarness node = open("modeler");
		node.loginAnna();
		assertTrue(node.closeWithOk());
		// Only the exact stored four parts pass, and a different server, user or password fails.
		assertTrue(node.verify("SalesPlan", "Finance", "anna", "ledger"));
		assertFalse(node.verify("Inventory", "", "clara", "stock"));
		assertFalse(node.verify("SalesPlan", "Finance", "mark", "budget"));
		assertFalse(node.verify("SalesPlan", "Finance", "anna", "wrong"));
	}

	@Test
	public void helpAndPreviewReachTheHost() throws Exception {
		NodeHarness node = open("modeler");
		// printed gathers what the host writes, and Help and Preview reach the host even before
		// any connect.
		assertEquals(asList("help requested for tm1Importer", "preview requested: previewTable"), printed(() -> {
			node.press("Help");
			node.press("Preview");
		}));
		node.connect();
		Window connectionDialog = node.editConnection("SalesPlan");
		// Help in the connection dialog asks for a help topic of its own rather than the node's
		// help.
		assertEquals(asList("help: tm1Importer [nativeHelp]tm1_source_general"),
				printed(() -> press(connectionDialog, "Help")));
		press(connectionDialog, "Cancel");
	}
}
