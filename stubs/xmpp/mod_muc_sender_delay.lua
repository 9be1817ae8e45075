-- Every groupchat message the room sends out carries
-- <delay xmlns='urn:xmpp:delay' from='<sender bare JID>' stamp='...'/>, which the app reads as the
-- sender. Runs before mod_muc's history copies the stanza, so replayed history carries it too.
local datetime = require "util.datetime";

module:hook("muc-broadcast-message", function(event)
	local room, stanza = event.room, event.stanza;
	local occupant = room:get_occupant_by_nick(stanza.attr.from);
	if not occupant then return; end
	stanza:maptags(function(child)
		if child.name == "delay" and child.attr.xmlns == "urn:xmpp:delay" then return nil; end
		return child;
	end);
	stanza:tag("delay", { xmlns = "urn:xmpp:delay", from = occupant.bare_jid, stamp = datetime.datetime() }):up();
end, 10);
