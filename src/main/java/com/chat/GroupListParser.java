package com.chat;

import com.chat.model.Attachment;
import com.chat.model.AttachmentPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a SOAP group listing into an AttachmentPage.
 */
class GroupListParser
{
    private static final String TAG = "h";

    public static AttachmentPage parseGroups(org.ksoap2.a.j response)
    {
        AttachmentPage page = new AttachmentPage();

        // A null response or a result other than "Success" returns a page with default fields.
        boolean result = response != null && response.c("result") && response.f("result").equals("Success");
        if (!result) return page;

        page.a = "Success";
        // parseInt throws on missing or non-numeric counts, and nothing here catches it.
        page.b = Integer.parseInt(response.f("totalCount"));
        page.c = Integer.parseInt(response.f("totalFiltered"));

        List<Attachment> attachments;
        Object groups = response.a("groups");
        if (groups == null) attachments = new ArrayList<>();
        else
        {
            org.ksoap2.a.j array = (org.ksoap2.a.j) groups;
            int count = array.a();
            attachments = new ArrayList<>(count);

            for (int i = 0; i < count; i++)
            {
                Object item = array.a(i);

                Attachment attachment = new Attachment();
                // A null item still adds an empty Attachment, so the list size always equals
                // count.
                if (item != null)
                {
                    org.ksoap2.a.j obj = (org.ksoap2.a.j) item;
                    attachment.c = obj.b("name");
                    attachment.a = obj.b("description");
                    attachment.b = obj.b("groupId");
                    attachment.d = Integer.parseInt(obj.b("type"));
                }
                attachments.add(attachment);
            }
        }
        page.d = attachments;
        return page;
    }

}
