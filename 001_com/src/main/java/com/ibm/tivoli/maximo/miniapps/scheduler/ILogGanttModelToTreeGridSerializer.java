/*
 * Streams a project's gantt model to the HTTP response as the tree grid's JSON data. The
 * serializer waits for the model's future to complete, opens one JSON object on the response
 * writer, lets ILogModelToTreeGridBuilder fill it with the Body rows, and then closes the object.
 */
package com.ibm.tivoli.maximo.miniapps.scheduler;

import com.ibm.tivoli.maximo.miniapps.treegrid.TGGsonStreamWriter;
import com.ibm.tivoli.maximo.miniapps.treegrid.TreeGridUtil;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Writes a project's model as the grid's data to the response: {"Body":[[rows]]} (see ILogModelToTreeGridBuilder). */
public class ILogGanttModelToTreeGridSerializer {
	private final AbstractTreeGridMiniAppBean bean;
	private final TreeGridUtil.ITGSerializationHelper helper;

	public ILogGanttModelToTreeGridSerializer(AbstractTreeGridMiniAppBean bean, TreeGridUtil.ITGSerializationHelper helper) {
		this.bean = bean;
		this.helper = helper;
	}

	public void serialize(Future<MXGanttModel> model, HttpServletRequest request, HttpServletResponse response)
			throws IOException, InterruptedException, ExecutionException {
		response.setContentType("text/json");
		TGGsonStreamWriter writer = TGGsonStreamWriter.create(response.getWriter());
		writer.beginObject();
		// get() blocks until the model is built. If building it failed, the ExecutionException is
		// thrown after the opening brace has already been written.
		new ILogModelToTreeGridBuilder(bean, helper).writeJsonBody(writer, model.get());
		writer.endObject();
	}
}
