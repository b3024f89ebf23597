/*
 * Checks the event parser against types built from FieldTypes, including nested, self-referring
 * and quoted content. It also checks that Event text formats and parses back and that EventReader
 * splits a file into timed batches with channels. Finally, it checks how XML event definitions
 * become a parser and which definitions are dropped.
 */
package com.raldemex.event;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import com.raldemex.event.parser.ContextFieldType;
import com.raldemex.event.parser.DecimalFieldValue;
import com.raldemex.event.parser.EventParser;
import com.raldemex.event.parser.EventType;
import com.raldemex.event.parser.FieldTypes;
import com.raldemex.event.parser.ParserRuntimeException;
import com.raldemex.event.parser.util.EventParserInitializer;
import com.raldemex.event.parser.util.EventTypeXMLParser;

public class EventJobsTest
{
	/**
	 * The field order sym, price, vol is the positional order in "Tick(...)" text; two tests
	 * register this type with the default parser.
	 */
	static final EventType TICK = new EventType("Tick", FieldTypes.STRING.newField("sym"), FieldTypes.FLOAT.newField("price"),
			FieldTypes.INTEGER.newField("vol"));

	/**
	 * The sequence field holds events of the same type, so a node can contain itself.
	 */
	static EventType node()
	{
		EventType node = new EventType("Node", FieldTypes.STRING.newField("name"));
		node.addField("kids", FieldTypes.sequence(node));
		return node;
	}

	@Test
	public void parserParsesEveryFieldKind()
	{
		EventType all = new EventType("All", FieldTypes.sequence(FieldTypes.INTEGER).newField("seq"),
				FieldTypes.dictionary(FieldTypes.STRING, FieldTypes.FLOAT).newField("dict"), FieldTypes.LOCATION.newField("loc"),
				FieldTypes.DECIMAL.newField("dec"), FieldTypes.BOOLEAN.newField("flag"), TICK.newField("tick"));
		// Both types are given to one parser so that All's tick field can hold a nested Tick.
		EventParser parser = new EventParser(TICK, all);
		Event tick = parser.parse("Tick(\"IBM\", 1.5, 100)");
		// Integers come back as Long and floats as Double.
		assertEquals(Arrays.asList("IBM", 1.5, 100L), Arrays.asList(tick.getField("sym"), tick.getField("price"), tick.getField("vol")));

		// The nested string holds a closing paren and an escaped quote, which must not end the
		// Tick field.
		Event e = parser.parse("All([1,2,3], {\"a\":1.0,\"b\":2.5}, (1,2,3,4), 1.50d, true, Tick(\"x)\\\"\",2.0,3))");
		assertEquals(Arrays.asList(1L, 2L, 3L), e.getField("seq"));
		assertEquals(2.5, ((Map<?, ?>) e.getField("dict")).get("b"));
		assertEquals("(1.0,2.0,3.0,4.0)", e.getField("loc").toString());
		assertEquals(new BigDecimal("1.50"), ((DecimalFieldValue) e.getField("dec")).getValue());
		assertEquals(Boolean.TRUE, e.getField("flag"));
		assertEquals("x)\"", ((Event) e.getField("tick")).getField("sym"));

		EventType node = node();
		// The assertions show that @0 resolves to the outer event itself and that getText writes
		// the same reference back.
		Event cyclic = new EventParser(node).parse("Node(\"a\",[@0])");
		assertSame(cyclic, ((List<?>) cyclic.getField("kids")).get(0));
		assertEquals("Node(\"a\",[@0])", cyclic.getText());

		// The inputs are an empty field, a missing close paren, a non-number price, an extra field
		// and an unknown type; each must throw.
		for (String bad : new String[] {"Tick(\"IBM\",,100)", "Tick(\"IBM\",1.5,100", "Tick(\"IBM\",x,100)", "Tick(\"IBM\",1.5,100,7)", "Nope(1)"}) {
			try {
				parser.parse(bad);
				fail(bad);
			} catch (ParserRuntimeException expected) {
			}
		}
	}

	@Test
	public void quotesAfterEscapedBackslashesEndNestedStrings()
	{
		EventType outer = new EventType("Outer", TICK.newField("t"),
				FieldTypes.dictionary(FieldTypes.STRING, FieldTypes.STRING).newField("d"), FieldTypes.INTEGER.newField("n"));
		EventParser parser = new EventParser(TICK, outer);
		// Each \\\\ in the Java literal is one escaped backslash in the event text, so the quote
		// after it closes the string.
		Event e = parser.parse("Outer(Tick(\"a\\\\\",1.0,2),{\"k\\\\\":\"v)}\\\\\"},7)");
		assertEquals("a\\", ((Event) e.getField("t")).getField("sym"));
		assertEquals("v)}\\", ((Map<?, ?>) e.getField("d")).get("k\\"));
		assertEquals(7L, e.getField("n"));

		EventType withContext = new EventType("Ctx", ContextFieldType.TYPE.newField("c"), FieldTypes.INTEGER.newField("n"));
		// The context field keeps the raw text of context(...) even with a paren inside quotes.
		Event ctx = new EventParser(withContext).parse("Ctx(context(1,\"a)\",false),5)");
		assertEquals("context(1,\"a)\",false)", ctx.getField("c"));
		assertEquals(5L, ctx.getField("n"));
		assertEquals(e.getText(), parser.parse(e.getText()).getText());
	}

	@Test
	public void eventsFormatAndParseBack()
	{
		// Registering on the default parser lets new Event(String) resolve "Tick".
		EventParser.getDefaultParser().registerEventType(TICK);
		Event lazy = new Event("Tick(\"Q\",1.0,1)");
		assertEquals("Tick", lazy.getName());
		assertEquals("Q", lazy.getField("sym"));

		Event built = new Event(TICK);
		built.setField("sym", "A \"b\"");
		built.setField("price", 2.5);
		built.setField(FieldTypes.INTEGER.newField("vol"), 9L);
		Event parsed = new Event(built.getText());
		assertEquals(built.getFieldsMap(), parsed.getFieldsMap());
		try {
			// A String for an integer field must be rejected.
			built.setField("vol", "nine");
			fail();
		} catch (ParserRuntimeException expected) {
		}
	}

	@Test
	public void readerReturnsBatchesWithTimesAndChannels()
	{
		EventParser.getDefaultParser().registerEventType(TICK);
		String file = "# a comment\n"
				+ "BATCH 100\n"
				+ "Tick(\"A\",1.0,1) // trailing\n"
				+ "\"ch1\", Tick(\"B#\",2.0,2)\n"
				+ "/* block\n comment */\n"
				+ "BATCH 200\n"
				+ "Tick(\"C\",3.0,3)\n"
				+ "BATCH \n"
				+ "Tick(\"D\",4.0,4)\n";
		// The second argument is the channel that events without a quoted channel prefix get.
		EventReader reader = new EventReader(new BufferedReader(new StringReader(file)), "default");
		Long[] time = new Long[1];
		Boolean[] finished = new Boolean[1];
		// The arrays are out-parameters that getNextEvents fills with the batch time and the
		// finished flag.
		Vector<Event> first = reader.getNextEvents(time, finished);
		assertEquals(Long.valueOf(100), time[0]);
		assertEquals(2, first.size());
		assertEquals("default", first.get(0).getChannel());
		assertEquals("ch1", first.get(1).getChannel());
		assertEquals("B#", first.get(1).getField("sym"));
		Vector<Event> second = reader.getNextEvents(time, finished);
		assertEquals(Long.valueOf(200), time[0]);
		assertEquals("C", second.get(0).getField("sym"));
		Vector<Event> third = reader.getNextEvents(time, finished);
		// "BATCH " with no number gives a null time.
		assertNull(time[0]);
		assertEquals("D", third.get(0).getField("sym"));
		// After the last batch, an empty vector comes back with finished set.
		assertTrue(reader.getNextEvents(time, finished).isEmpty());
		assertTrue(finished[0]);
	}

	@Test
	public void xmlDefinitionsBecomeAParser()
	{
		String xml = "<event name=\"Tick\" package=\"com.x\"><member name=\"sym\" type=\"string\"/><member name=\"vol\" type=\"integer\"/></event>"
				+ "<event name=\"Basket\"><member name=\"ticks\" type=\"sequence\"><item type=\"event\" eventName=\"Tick\" eventPackage=\"com.x\"/></member>"
				+ "<member name=\"w\" type=\"dictionary\"><key type=\"string\"/><item type=\"decimal\"/></member></event>"
				+ "<event name=\"Act\"><member name=\"a\" type=\"action\"/></event>"
				+ "<event name=\"UsesAct\"><member name=\"b\" type=\"event\" eventName=\"Act\"/></event>";
		EventParserInitializer init = new EventParserInitializer(xml);
		// The keys are expected in order, with Tick under its package prefix; Act, holding an
		// action member, and UsesAct, which refers to Act, are absent.
		assertEquals(Arrays.asList("com.x.Tick", "Basket"), Arrays.asList(init.getEventTypes().keySet().toArray()));
		Event basket = init.getParser().parse("Basket([com.x.Tick(\"A\",1)],{\"k\":2.5d})");
		assertEquals(1L, ((Event) ((List<?>) basket.getField("ticks")).get(0)).getField("vol"));
		assertNull(init.getParser().getEventType("UsesAct"));

		// a parser's own ignore types reach no other parser
		assertNull(new EventParserInitializer(xml, "integer").getParser().getEventType("com.x.Tick"));
		assertNotNull(new EventParserInitializer(xml).getParser().getEventType("com.x.Tick"));
		// B refers back to A, whose action comes after B: both go
		String cycle = "<event name=\"A\"><member name=\"b\" type=\"event\" eventName=\"B\"/><member name=\"x\" type=\"action\"/></event>"
				+ "<event name=\"B\"><member name=\"a\" type=\"event\" eventName=\"A\"/></event>";
		assertTrue(new EventTypeXMLParser(cycle).getEventDefs().isEmpty());
	}
}
