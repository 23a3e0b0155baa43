-- Part of the XMPP server stand-in (stubs/prosody.cfg.lua). An invitee of a new group adds every member
-- of it to its roster, itself among them (XmppGroupcreate's invitation listener); prosody refuses an
-- item for the user's own JID with an error, which ends that listener. This server takes such an item
-- without keeping it: the user's roster never lists the user.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local jid_prep = require "util.jid".prep;

module:hook("iq/self/jabber:iq:roster:query", function(event)
	local stanza = event.stanza;
	local item = stanza.tags[1].tags[1];
	if stanza.attr.type == "set" and item and item.name == "item"
			and jid_prep(item.attr.jid or "") == jid_bare(stanza.attr.from) then
		event.origin.send(st.reply(stanza));
		return true;
	end
end, 1);
